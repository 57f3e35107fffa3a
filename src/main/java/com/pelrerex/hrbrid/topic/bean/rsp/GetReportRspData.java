/*
 * Stored reports returned to JS, serialized as a JSON array of SleepReport objects.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

import com.pelrerex.hrbrid.common.bean.SleepReport;

import java.util.List;

/**
 * Stored reports read for JS.
 */
public class GetReportRspData extends ResponseData {
    private List<SleepReport> data;

    public void setData(List<SleepReport> data) {
        this.data = data;
    }
}
