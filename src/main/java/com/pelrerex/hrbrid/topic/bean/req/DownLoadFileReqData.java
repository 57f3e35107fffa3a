/*
 * Download request: the file at sourceURL is stored at destinationPath under the root chosen by
 * rootPathType, and the int id names it.
 */
package com.pelrerex.hrbrid.topic.bean.req;

/**
 * A file to download and where to store it.
 */
public class DownLoadFileReqData {
    private String sourceURL;
    private int id;
    private String destinationPath;
    private int rootPathType;

    public String getSourceURL() {
        return sourceURL;
    }

    public int getId() {
        return id;
    }

    public String getDestinationPath() {
        return destinationPath;
    }

    public int getRootPathType() {
        return rootPathType;
    }
}
