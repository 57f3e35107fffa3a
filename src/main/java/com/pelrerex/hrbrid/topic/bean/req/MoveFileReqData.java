/*
 * Move request naming the source and the destination, each as a root type plus a path. A path
 * means something only together with its root type.
 */
package com.pelrerex.hrbrid.topic.bean.req;

/**
 * A file to move.
 */
public class MoveFileReqData {
    private int sourceRootPathType;
    private String sourceFilePath;
    private int destinationRootPathType;
    private String destinationFilePath;

    public int getSourceRootPathType() {
        return sourceRootPathType;
    }

    public String getSourceFilePath() {
        return sourceFilePath;
    }

    public int getDestinationRootPathType() {
        return destinationRootPathType;
    }

    public String getDestinationFilePath() {
        return destinationFilePath;
    }
}
