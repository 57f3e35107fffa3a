package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * Base of the data the app sends to JS. Declares no fields (see BasePacket).
 */
public class ResponseData {
}
