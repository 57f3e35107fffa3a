package com.pelrerex.hrbrid.topic.bean;

/**
 * Envelope of every packet in both directions: {"oper":"subscribe|unsubscribe|publish","payload":{..}}.
 * The payload stays an Object so that a request keeps its "data" when it is parsed again as a
 * typed JsRequestPacket.
 */
public class JsActionPacket extends BasePacket {
    private String oper;
    private Object payload;

    public String getOper() {
        return oper;
    }

    public void setOper(String oper) {
        this.oper = oper;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }
}
