/*
 * Raw samples as a plain int array plus a state int, null and 0 when absent.
 */
package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Raw samples to filter.
 */
public class OriginalDataReqData {
    private int[] original;
    private int state;

    public int[] getOriginal() {
        return original;
    }

    public int getState() {
        return state;
    }
}
