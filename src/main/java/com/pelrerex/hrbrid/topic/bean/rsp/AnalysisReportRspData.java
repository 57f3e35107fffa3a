/*
 * Analysis result: the device name and type, plus one item per analysed record that pairs the
 * record's start time with the heart-breath SDK's HistoryData. There are only setters;
 * serialization reads the fields, so renaming a field changes its JSON key.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

import com.pelrerex.sdk.core.heartbreath.domain.HistoryData;

/**
 * Analysis of each record of an AnalysisReportReqData.
 */
public class AnalysisReportRspData extends ResponseData {
    private String deviceName;
    private short deviceType;
    private AnalysisReportRspItem[] datas;

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    public void setDatas(AnalysisReportRspItem[] datas) {
        this.datas = datas;
    }

    public static class AnalysisReportRspItem {
        private int startTime;
        private HistoryData data;

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        public void setData(HistoryData data) {
            this.data = data;
        }
    }
}
