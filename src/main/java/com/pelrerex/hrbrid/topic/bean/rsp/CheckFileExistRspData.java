/*
 * Answer to a file check: one entry per file asked about, with its id, root type, path and an
 * exist flag. There are only setters; the JSON keys come from the field names, which JS reads.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * Whether each asked file exists.
 */
public class CheckFileExistRspData extends ResponseData {
    private DataBean[] data;

    public void setData(DataBean[] data) {
        this.data = data;
    }

    public static class DataBean {
        /** 1 exists, 0 missing. */
        private int exist;
        private int rootPathType;
        private int id;
        private String filePath;

        public void setExist(int exist) {
            this.exist = exist;
        }

        public void setRootPathType(int rootPathType) {
            this.rootPathType = rootPathType;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
    }
}
