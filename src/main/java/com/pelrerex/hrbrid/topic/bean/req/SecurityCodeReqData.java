/*
 * The single string to sign, null when the key is absent.
 */
package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Text to sign.
 */
public class SecurityCodeReqData {
    private String data;

    public String getData() {
        return data;
    }
}
