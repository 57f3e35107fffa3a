package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Keys of stored entries to read or delete.
 */
public class GetDataReqData {
    private String[] data;

    public String[] getData() {
        return data;
    }
}
