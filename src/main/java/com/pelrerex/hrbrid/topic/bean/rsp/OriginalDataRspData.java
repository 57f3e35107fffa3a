/*
 * Response data adding one float array, dataList, stored and returned by reference without
 * copying.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * <p/>
 * JS返回对象
 */


public class OriginalDataRspData extends ResponseData {
    private float[] dataList;

    public float[] getDataList() {
        return dataList;
    }

    public void setDataList(float[] dataList) {
        this.dataList = dataList;
    }
}
