/*
 * Entries to store as KeyValue pairs; data is null if the JSON omits it.
 */
package com.pelrerex.hrbrid.topic.bean.req;

import com.pelrerex.hrbrid.topic.bean.KeyValue;

/**
 * Entries to store.
 */
public class SaveDataReqData {
    private KeyValue[] data;

    public KeyValue[] getData() {
        return data;
    }
}
