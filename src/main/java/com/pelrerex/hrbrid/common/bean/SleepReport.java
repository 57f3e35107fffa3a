/*
 * Plain holder for one stored sleep report: the user, the device type, the start time, the
 * duration and the page's report JSON. The JSON is kept as a Gson tree, so it can be stored and
 * handed back without a fixed schema.
 */
package com.pelrerex.hrbrid.common.bean;

import com.google.gson.JsonElement;

/**
 * A stored sleep report; data is the report's JSON as the page sent it.
 */
public class SleepReport {
    private int userID;
    private short deviceType;
    /** Epoch seconds. */
    private int startTime;
    private int duration;
    /**
     * A JsonElement can be an object, an array, a primitive or JsonNull; no shape is checked here.
     */
    private JsonElement data;

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public short getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public JsonElement getData() {
        return data;
    }

    public void setData(JsonElement data) {
        this.data = data;
    }
}
