package com.pelrerex.hrbrid.topic.bean.req;

import com.pelrerex.hrbrid.topic.bean.JsBasePacket;

/**
 * A packet from JS with typed data: {"topic":"request/..","msgID":"..","level":n,"data":{..}}.
 * Parse it with a TypeToken of JsRequestPacket&lt;X&gt; so that Gson knows the type of data.
 */
public class JsRequestPacket<T> extends JsBasePacket {
    private T data;

    public T getData() {
        return data;
    }
}
