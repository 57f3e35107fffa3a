package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * Result of a permission query.
 */
public class QueryPermissionRspData extends ResponseData {
    private byte permission;

    public void setPermission(byte permission) {
        this.permission = permission;
    }
}
