package com.pelrerex.hrbrid.topic.bean;

/**
 * Root of the packets exchanged with JS. Declares no fields: topic, level and msgID belong to
 * {@link JsBasePacket}, and Gson rejects a field name declared twice along the class chain.
 */
public class BasePacket {
}
