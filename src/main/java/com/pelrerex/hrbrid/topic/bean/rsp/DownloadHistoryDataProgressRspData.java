/*
 * Progress report of a history download: the device's type and name, a total count, the records
 * fetched so far, a status and an index. Each record carries its start time, its finish mode and a
 * two-dimensional table of short samples. There are only setters; the fields serialize by name.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * Progress of a history download: the records fetched so far.
 */
public class DownloadHistoryDataProgressRspData extends ResponseData {
    private short deviceType;
    private String deviceName;
    private int total;
    private HistoryDataRspItem[] datas;
    private int status;
    private int index;

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setDatas(HistoryDataRspItem[] datas) {
        this.datas = datas;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public static class HistoryDataRspItem {
        private int startTime;
        private byte finishMode;
        /**
         * An array of rows, and rows may differ in length because Java arrays of arrays need not
         * be rectangular.
         */
        private short[][] data;

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        public void setFinishMode(byte finishMode) {
            this.finishMode = finishMode;
        }

        public void setData(short[][] data) {
            this.data = data;
        }
    }
}
