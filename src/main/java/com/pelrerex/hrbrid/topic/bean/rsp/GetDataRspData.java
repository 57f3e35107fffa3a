/*
 * Stored entries returned to JS as KeyValue pairs, serialized as given.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

import com.pelrerex.hrbrid.topic.bean.KeyValue;

/**
 * Stored entries read for JS.
 */
public class GetDataRspData extends ResponseData {
    private KeyValue[] data;

    public void setData(KeyValue[] data) {
        this.data = data;
    }
}
