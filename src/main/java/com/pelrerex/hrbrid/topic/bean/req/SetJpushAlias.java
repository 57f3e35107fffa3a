package com.pelrerex.hrbrid.topic.bean.req;

/**
 * User that the push alias is set for.
 */
public class SetJpushAlias {
    private String userId;
    private String sid;

    public String getUserId() {
        return userId;
    }

    public String getSid() {
        return sid;
    }
}
