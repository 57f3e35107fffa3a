package com.pelrerex.hrbrid.common.bean;

/**
 * Extra data of a received push.
 */
public class PushMessage {
    /** "request", "agree" or a report type. */
    private String type;

    public String getType() {
        return type;
    }
}
