package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * Whether a newer version is available: status 1 yes, 0 no.
 */
public class StatusNewVersionRspData extends ResponseData {
    private int status;

    public StatusNewVersionRspData() {
    }

    public StatusNewVersionRspData(int status) {
        this.status = status;
    }
}
