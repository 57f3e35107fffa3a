package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * The upload server's answer; its field names are the server's.
 */
public class UploadFileRspData extends ResponseData {
    /** 0 ok. */
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "UploadFileRspData{status=" + status + ", msg='" + msg + "'}";
    }
}
