/*
 * Carries the outcome of one request back to the page: NetUtils.request creates it and sets
 * status, code, body, headers and successful. Only status and successful can be read back in Java,
 * through their getters.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

import java.util.Map;

/**
 * Result of an HTTP request made for JS (built by NetUtils.request).
 */
public class NetworkDataRspData extends ResponseData {
    /** 0 ok, -2 timeout, -3 other failure. */
    private int status;
    /** HTTP status code. */
    private int code;
    private String body;
    private Map<String, String> headers;
    /**
     * True only for codes 200 to 299, the same test that sets status 0, so the two agree whenever
     * the server answered.
     */
    private boolean successful;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    @Override
    public String toString() {
        // Headers are left out of the string.
        return "NetworkDataRspData{status=" + status + ", successful=" + successful + ", code=" + code
                + ", body='" + body + "'}";
    }
}
