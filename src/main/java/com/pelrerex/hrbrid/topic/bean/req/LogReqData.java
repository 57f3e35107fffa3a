/*
 * One log line from JS: the text, its level and its module, all strings that are null when absent.
 */
package com.pelrerex.hrbrid.topic.bean.req;

/**
 * One log line from the page.
 */
public class LogReqData {
    private String data;
    private String level;
    private String module;

    public String getData() {
        return data;
    }

    public String getLevel() {
        return level;
    }

    public String getModule() {
        return module;
    }
}
