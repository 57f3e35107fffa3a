/*
 * Request data for a history download: a message type, a frame type and an array of items, each
 * pairing earlier frame IDs with a start timestamp and a finish mode. The outer toString prints
 * each item through the item's own toString, which flattens its two-dimensional byte array row by
 * row.
 */
package com.pelrerex.hrbrid.topic.bean.req;

import java.util.Arrays;

/**
 * <p/>
 * JS请求对象
 */



public class DownloadHistoryDataReqData extends BaseDeviceReqData {

    /** 消息类型 */
    private byte messageType;
    /** 帧类型 */
    private byte frameType;

    private HistoryDataReqItem[] datas;

    public byte getMessageType() {
        return messageType;
    }

    public void setMessageType(byte messageType) {
        this.messageType = messageType;
    }

    public byte getFrameType() {
        return frameType;
    }

    public void setFrameType(byte frameType) {
        this.frameType = frameType;
    }

    public HistoryDataReqItem[] getDatas() {
        return datas;
    }

    public void setDatas(HistoryDataReqItem[] datas) {
        this.datas = datas;
    }

    @Override
    public String toString() {
        return "DownloadHistoryDataReqData{" +
                "messageType=" + messageType +
                ", frameType=" + frameType +
                ", datas=" + Arrays.toString(datas) +
                '}';
    }

    /**
     * One entry of the request; its datas field is a two-dimensional byte array, one row per
     * earlier frame ID.
     */
    public static class HistoryDataReqItem {
        /** 上次下载的0x5A帧数据获取ID */
        private byte[][] datas;
        /** 本次请求数据开始时间戳 */
        private int startTime;
        /** 完成模式 */
        private byte finishMode;

        public byte[][] getDatas() {
            return datas;
        }

        public void setDatas(byte[][] datas) {
            this.datas = datas;
        }

        public int getStartTime() {
            return startTime;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        public byte getFinishMode() {
            return finishMode;
        }

        public void setFinishMode(byte finishMode) {
            this.finishMode = finishMode;
        }

        @Override
        public String toString() {
            return "HistoryDataReqItem{" +
                    "datas=[" + datas2String() + "]" +
                    ", startTime=" + startTime +
                    ", finishMode=" + finishMode +
                    '}';
        }

        /**
         * Renders each row with Arrays.toString and joins rows with a comma and no space, so
         * {{1,2},{3}} becomes "[1, 2],[3]", which toString then wraps in another pair of brackets.
         */
        private String datas2String() {
            StringBuffer stringBuffer = new StringBuffer();
            // A null datas counts as zero rows, so the item prints "datas=[]" instead of throwing.
            int length = datas == null ? 0 : datas.length;

            for (int i = 0; i < length; i++) {
                stringBuffer.append(Arrays.toString(datas[i]));
                // The comma is skipped after the last row, so a single row prints with no
                // separator.
                if (i != length - 1) {
                    stringBuffer.append(",");
                }
            }
            return stringBuffer.toString();
        }
    }
}
