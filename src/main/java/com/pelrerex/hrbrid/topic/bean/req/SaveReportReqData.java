/*
 * Reports parsed straight into SleepReport objects, so the JSON keys must match its fields.
 */
package com.pelrerex.hrbrid.topic.bean.req;

import com.pelrerex.hrbrid.common.bean.SleepReport;

/**
 * Reports to store.
 */
public class SaveReportReqData {
    private SleepReport[] data;

    public SleepReport[] getData() {
        return data;
    }
}
