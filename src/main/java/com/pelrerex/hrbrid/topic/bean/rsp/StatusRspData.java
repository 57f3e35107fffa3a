package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * A state or result code: Bluetooth on/off, connection state, network state, picture result.
 */
public class StatusRspData extends ResponseData {
    private short status;
    private byte enable;

    public StatusRspData() {
    }

    public StatusRspData(short status) {
        this.status = status;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public void setEnable(byte enable) {
        this.enable = enable;
    }
}
