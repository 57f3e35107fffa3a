/*
 * Request data listing files to check, each given as a path under the root chosen by rootPathType,
 * with an int id. CheckFileExistRspData has the same three fields plus exist.
 */
package com.pelrerex.hrbrid.topic.bean.req;

import java.util.List;

/**
 * Files whose existence JS asks about.
 */
public class CheckFileReqData {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String filePath;
        private int id;
        private int rootPathType;

        public String getFilePath() {
            return filePath;
        }

        public int getId() {
            return id;
        }

        public int getRootPathType() {
            return rootPathType;
        }
    }
}
