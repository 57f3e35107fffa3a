package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Switches the page's log file on ("true") or off.
 */
public class LogConfigReqData {
    private String levels;

    public String getLevels() {
        return levels;
    }
}
