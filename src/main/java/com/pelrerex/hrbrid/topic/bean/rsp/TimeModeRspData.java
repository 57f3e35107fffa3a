package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * The phone's clock format.
 */
public class TimeModeRspData extends ResponseData {
    /** 1 for the 24-hour clock. */
    private byte mode;

    public void setMode(byte mode) {
        this.mode = mode;
    }
}
