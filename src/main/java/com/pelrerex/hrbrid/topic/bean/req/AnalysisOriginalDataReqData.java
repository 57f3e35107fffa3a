package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Raw sensor samples to filter into breath and heartbeat waveforms.
 */
public class AnalysisOriginalDataReqData {
    private OriginalData[] dataList;

    public OriginalData[] getDataList() {
        return dataList;
    }

    public static class OriginalData {
        private int originData;

        public int getOriginData() {
            return originData;
        }
    }
}
