package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Which permission group to query.
 */
public class QueryPermissionReqData {
    private int type;

    public int getType() {
        return type;
    }
}
