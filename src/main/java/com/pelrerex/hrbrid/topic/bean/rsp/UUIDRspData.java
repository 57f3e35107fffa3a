/*
 * Stores one string through its only setter; there is no getter.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * The app's installation id.
 */
public class UUIDRspData extends ResponseData {
    private String UUID;

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }
}
