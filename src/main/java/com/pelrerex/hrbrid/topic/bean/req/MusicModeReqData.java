package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Play mode.
 */
public class MusicModeReqData {
    /** 1 repeats the current track. */
    private int mode;

    public int getMode() {
        return mode;
    }
}
