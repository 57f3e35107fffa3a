/*
 * Pairs an array of permission names with an int array of grant results; each setter stores the
 * given array reference as it is.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * Result of a permission request.
 */
public class RequestPermissionRspData extends ResponseData {
    private String[] permissions;
    private int[] grantResults;

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    public void setGrantResults(int[] grantResults) {
        this.grantResults = grantResults;
    }
}
