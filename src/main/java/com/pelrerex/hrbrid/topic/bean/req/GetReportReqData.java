package com.pelrerex.hrbrid.topic.bean.req;

/**
 * A user's reports that start within a time range (epoch seconds).
 */
public class GetReportReqData {
    private int userID;
    private int startTime;
    private int endTime;

    public int getUserID() {
        return userID;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }
}
