package com.pelrerex.hrbrid.topic.bean.req;

/**
 * A local notification to schedule.
 */
public class PushMessageReqData {
    private String title;
    private String message;
    private String action;
    /** When to show it, epoch seconds. */
    private int timestamp;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getAction() {
        return action;
    }

    public int getTimestamp() {
        return timestamp;
    }
}
