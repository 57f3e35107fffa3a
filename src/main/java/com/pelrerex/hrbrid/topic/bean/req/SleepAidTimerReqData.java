package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Sleep aid timer.
 */
public class SleepAidTimerReqData {
    /** Seconds. */
    private int time;
    /** 1 for smart stop. */
    private int smart;

    public int getTime() {
        return time;
    }

    public int getSmart() {
        return smart;
    }
}
