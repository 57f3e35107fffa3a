/*
 * Response data with one breath and heartbeat pair per input sample. There are only setters, and
 * Gson reads the fields directly when the packet is serialized.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * Filtered waveform values, one per input sample.
 */
public class AnalysisOriginalDataRspData extends ResponseData {
    private WaveformData[] dataList;

    public void setDataList(WaveformData[] dataList) {
        this.dataList = dataList;
    }

    /**
     * The field names breath and heartbeat become the JSON keys.
     */
    public static class WaveformData {
        private float breath;
        private float heartbeat;

        public void setBreath(float breath) {
            this.breath = breath;
        }

        public void setHeartbeat(float heartbeat) {
            this.heartbeat = heartbeat;
        }
    }
}
