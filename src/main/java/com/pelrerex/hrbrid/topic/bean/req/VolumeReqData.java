/*
 * A single volume value from JS that stays 0 when the key is absent.
 */
package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Volume to set.
 */
public class VolumeReqData {
    /** 0-100. */
    private int volume;

    public int getVolume() {
        return volume;
    }
}
