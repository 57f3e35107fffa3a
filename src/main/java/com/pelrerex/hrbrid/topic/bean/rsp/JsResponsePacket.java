package com.pelrerex.hrbrid.topic.bean.rsp;

import com.pelrerex.hrbrid.topic.TopicManager;
import com.pelrerex.hrbrid.topic.bean.JsBasePacket;
import com.pelrerex.hrbrid.topic.bean.req.JsRequestPacket;

/**
 * A packet the app sends to JS (response, post or ack): {"topic","level","msgID","status","data"}.
 * Status: 0 ok, -1 device not connected, -2 network timeout, -3 failed, -4 Bluetooth or network
 * off, -5 bad parameter, -6 file missing.
 * <p/>
 * Responses and posts built from a packet of JS carry its msgID and level (level 1 packets are
 * cached until JS acks them); acks carry the acked packet's msgID and level 0.
 */
public class JsResponsePacket extends JsBasePacket {
    private short status;
    private Object data;

    public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /** A packet on topic with a fresh msgID, status 0 and data (may be null). */
    public static JsResponsePacket getJsPacket(String topic, Object data) {
        return getJsPacket(topic, (short) 0, data);
    }

    /** A packet on topic with a fresh msgID, the status and no data. */
    public static JsResponsePacket getJsPacket(String topic, short status) {
        return getJsPacket(topic, status, null);
    }

    /** A packet on topic with a fresh msgID. */
    public static JsResponsePacket getJsPacket(String topic, short status, Object data) {
        JsResponsePacket packet = new JsResponsePacket();
        packet.setTopic(topic);
        packet.status = status;
        packet.data = data;
        return packet;
    }

    /**
     * A packet on base's topic with its first part replaced by oper ("ack" turns "post/x/y" into
     * "ack/x/y"), with base's msgID and level 0.
     */
    public static JsResponsePacket getJsPacket(String oper, JsBasePacket base, short status, Object data) {
        JsResponsePacket packet = getJsPacket(TopicManager.getTopic(oper, base.getTopic()), status, data);
        packet.setMsgID(base.getMsgID());
        return packet;
    }

    /** The response to base with status 0 and no data. */
    public static JsResponsePacket getJsResponsePacket(JsBasePacket base) {
        return getJsResponsePacket(base, (short) 0, null);
    }

    /** The response to base with the status and no data. */
    public static JsResponsePacket getJsResponsePacket(JsBasePacket base, short status) {
        return getJsResponsePacket(base, status, null);
    }

    /** The response to base with status 0 and data (may be null). */
    public static JsResponsePacket getJsResponsePacket(JsBasePacket base, Object data) {
        return getJsResponsePacket(base, (short) 0, data);
    }

    /** The response to base: "request/x/y" becomes "response/x/y", with base's msgID and level. */
    public static JsResponsePacket getJsResponsePacket(JsBasePacket base, short status, Object data) {
        return reply(TopicManager.getResponseTopic(base.getTopic()), base, status, data);
    }

    /** A post for req ("request/x/y" becomes "post/x/y") with req's msgID and level, status 0. */
    public static JsResponsePacket getJsPostPacket(JsRequestPacket<?> req, Object data) {
        return reply(TopicManager.getPostTopic(req.getTopic()), req, (short) 0, data);
    }

    private static JsResponsePacket reply(String topic, JsBasePacket base, short status, Object data) {
        JsResponsePacket packet = getJsPacket(topic, status, data);
        packet.setMsgID(base.getMsgID());
        packet.setLevel(base.getLevel());
        return packet;
    }

    @Override
    public String toString() {
        return "JsResponsePacket{topic='" + getTopic() + "', level=" + getLevel() + ", msgID='" + getMsgID()
                + "', status=" + status + ", data=" + data + '}';
    }
}
