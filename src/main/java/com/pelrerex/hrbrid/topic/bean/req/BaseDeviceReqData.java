package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Base of requests that address the connected device. Declares no fields (see BasePacket).
 */
public class BaseDeviceReqData {
}
