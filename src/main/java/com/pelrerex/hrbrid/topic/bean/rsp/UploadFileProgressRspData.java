/*
 * Holds one int progress value, set with no range check.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * Progress of an upload.
 */
public class UploadFileProgressRspData extends ResponseData {
    private int progress;

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
