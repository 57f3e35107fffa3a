package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Page to open.
 */
public class JumpPageReqData {
    private String url;
    /** 2 opens a page outside the app. */
    private byte type;
    private String router;
    private String query;

    public String getUrl() {
        return url;
    }

    public byte getType() {
        return type;
    }

    public String getRouter() {
        return router;
    }

    public String getQuery() {
        return query;
    }
}
