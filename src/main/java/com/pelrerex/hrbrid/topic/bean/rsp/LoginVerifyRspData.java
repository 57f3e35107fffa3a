package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * Login signature: time (base64) and md5 signature.
 */
public class LoginVerifyRspData extends ResponseData {
    private String S_MNJZI;
    private String S_QJXIQ;

    public void setS_MNJZI(String S_MNJZI) {
        this.S_MNJZI = S_MNJZI;
    }

    public void setS_QJXIQ(String S_QJXIQ) {
        this.S_QJXIQ = S_QJXIQ;
    }
}
