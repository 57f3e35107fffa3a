package com.pelrerex.hrbrid.topic.bean.req;

/**
 * User whose latest report JS asks for.
 */
public class LastReportTimeReqData {
    private int userID;

    public int getUserID() {
        return userID;
    }
}
