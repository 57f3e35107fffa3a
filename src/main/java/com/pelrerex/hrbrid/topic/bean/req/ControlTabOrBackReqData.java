package com.pelrerex.hrbrid.topic.bean.req;

/**
 * How to block the tab bar and the back key.
 */
public class ControlTabOrBackReqData {
    private int color;
    private float alpha;
    private int duration;

    public int getColor() {
        return color;
    }

    public float getAlpha() {
        return alpha;
    }

    public int getDuration() {
        return duration;
    }
}
