/*
 * Response data carrying one integer API level on top of ResponseData's fields.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

public class ApiLevelRspData extends ResponseData {
    private int apiLevel;

    public int getApiLevel() {
        return apiLevel;
    }

    public void setApiLevel(int apiLevel) {
        this.apiLevel = apiLevel;
    }
}
