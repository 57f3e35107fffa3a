/*
 * Holds a single int volume, written only through its setter, with no getter.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * Current volume.
 */
public class VolumeRspData extends ResponseData {
    /** 0-100. */
    private int volume;

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
