package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Text to sign for login.
 */
public class LoginVerifyReqData {
    private String data;

    public String getData() {
        return data;
    }
}
