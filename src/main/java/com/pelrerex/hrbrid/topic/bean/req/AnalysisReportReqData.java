/*
 * Typed data of a report-analysis request, filled by Gson from JSON: device name, type and id, the
 * user's sex, and one entry per downloaded record with its sample list. Only getters exist, so
 * every value comes from the parsed JSON. A key missing from it leaves a number at 0 and a string
 * or array at null.
 */
package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Downloaded sleep records to analyse into reports.
 */
public class AnalysisReportReqData {
    private String deviceName;
    private short deviceType;
    private String deviceId;
    private int sex;
    /**
     * Null when the JSON has no data key, so check it before iterating.
     */
    private AnalysisReportReqItem[] data;

    public String getDeviceName() {
        return deviceName;
    }

    public short getDeviceType() {
        return deviceType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getSex() {
        return sex;
    }

    public AnalysisReportReqItem[] getData() {
        return data;
    }

    /** One record: its start and the samples taken every time step. */
    public static class AnalysisReportReqItem {
        /** Epoch seconds. */
        private int startTime;
        private byte finishMode;
        /**
         * Each entry is one sample; the same null rule applies.
         */
        private Item[] data;

        public int getStartTime() {
            return startTime;
        }

        public byte getFinishMode() {
            return finishMode;
        }

        public Item[] getData() {
            return data;
        }

        /** One sample. */
        public static class Item {
            private int hr;
            private int br;
            private int status;
            private int statusValue;

            public int getHr() {
                return hr;
            }

            public int getBr() {
                return br;
            }

            public int getStatus() {
                return status;
            }

            public int getStatusValue() {
                return statusValue;
            }
        }
    }
}
