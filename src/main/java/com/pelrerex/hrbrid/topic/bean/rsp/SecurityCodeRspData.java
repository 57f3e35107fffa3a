/*
 * Holds three strings, each set by its own setter; there are no getters, so values set here are
 * not read back by Java code in this class.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * Signed security code.
 */
public class SecurityCodeRspData extends ResponseData {
    private String S_MNJZI;
    private String S_QJXIQ;
    private String S_CTXOQ;

    public void setS_MNJZI(String S_MNJZI) {
        this.S_MNJZI = S_MNJZI;
    }

    public void setS_QJXIQ(String S_QJXIQ) {
        this.S_QJXIQ = S_QJXIQ;
    }

    public void setS_CTXOQ(String S_CTXOQ) {
        this.S_CTXOQ = S_CTXOQ;
    }
}
