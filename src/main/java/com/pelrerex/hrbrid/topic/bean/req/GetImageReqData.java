package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Where to pick a picture from and where to store it.
 */
public class GetImageReqData {
    /** 0 pick a photo, 1 take one with the camera. */
    private int type;
    private int rootPathType;
    private String path;
    /** 1 to crop the picture. */
    private int editing;

    public int getType() {
        return type;
    }

    public int getRootPathType() {
        return rootPathType;
    }

    public String getPath() {
        return path;
    }

    public int getEditing() {
        return editing;
    }
}
