/*
 * Progress of one file download, identified by an int id, with a progress value and a status.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * Progress of a file download.
 */
public class DownloadProgressResData extends ResponseData {
    private int id;
    private int progress;
    /** 0 ok, -3 failed. */
    private int status;

    public void setId(int id) {
        this.id = id;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
