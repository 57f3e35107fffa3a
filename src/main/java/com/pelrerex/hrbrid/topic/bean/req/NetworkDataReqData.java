/*
 * Describes an HTTP call for the app to make: method, url, content type, body param, headers and
 * timeout.
 */
package com.pelrerex.hrbrid.topic.bean.req;

import java.util.Map;

/**
 * An HTTP request for the app to make.
 */
public class NetworkDataReqData {
    private String method;
    private String url;
    private String contentType;
    /**
     * Typed as Object, so Gson builds whatever JSON shape arrives: objects become maps, arrays
     * become lists and numbers become doubles.
     */
    private Object param;
    private Map<String, Object> header;
    /** Seconds. */
    private int timeout;

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getContentType() {
        return contentType;
    }

    public Object getParam() {
        return param;
    }

    public Map<String, Object> getHeader() {
        return header;
    }

    public int getTimeout() {
        return timeout;
    }
}
