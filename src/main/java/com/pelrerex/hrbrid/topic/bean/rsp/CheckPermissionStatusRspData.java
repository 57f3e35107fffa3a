package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * Grant status of each asked permission.
 */
public class CheckPermissionStatusRspData extends ResponseData {
    private String[] permissions;
    private int[] grantResults;

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    public void setGrantResults(int[] grantResults) {
        this.grantResults = grantResults;
    }
}
