/*
 * A user's latest report as three ints: user id, start time and duration. There are only setters;
 * each field serializes under its own name.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * A user's latest report.
 */
public class LastReportTimeRspData extends ResponseData {
    private int userID;
    private int startTime;
    private int duration;

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
