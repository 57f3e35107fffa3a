/*
 * Holds an int status and an int progress, each set by its own setter with no range check.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * Progress of a device upgrade.
 */
public class ProgressRspData extends ResponseData {
    private int status;
    private int progress;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
