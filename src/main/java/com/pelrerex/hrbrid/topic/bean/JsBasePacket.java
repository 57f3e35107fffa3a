/*
 * Base for packets exchanged with JS, adding a topic, a priority byte and a message ID to
 * BasePacket; each new instance draws its ID from one class-wide counter.
 */
package com.pelrerex.hrbrid.topic.bean;

/**
 * <p/>
 * JS方法请求、返回对象对象的基类
 */
public class JsBasePacket extends BasePacket {
    private String topic;
    /** 消息优先级 */
    private byte level;
    /** 唯一消息ID */
    private String msgID;
    /**
     * Read and incremented only inside the synchronized factory, so concurrent constructors get
     * distinct IDs "1", "2", "3" in turn; setMsgID can still overwrite one afterwards.
     */
    private static long uniqueID = 0;

    public JsBasePacket() {
        msgID = createUniqueMsgID();
    }

    private static synchronized String createUniqueMsgID() {
        if (uniqueID > Long.MAX_VALUE) {
            uniqueID = 0;
        }
        return String.valueOf(++uniqueID);
    }

    public byte getLevel() {
        return level;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    public String getMsgID() {
        return msgID;
    }

    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }

    @Override
    public String toString() {
        return "JsReqBasePacket{" +
                "topic='" + topic + '\'' +
                "level=" + level +
                ", msgID='" + msgID + '\'' +
                '}';
    }
}
