/*
 * Holds a player state byte, an int item id and an audio list id string, each set by its own
 * setter; there are no getters.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * Player state change.
 */
public class MusicStatusRspData extends ResponseData {
    private byte state;
    private int id;
    private String audioListID;

    public void setState(byte state) {
        this.state = state;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAudioListID(String audioListID) {
        this.audioListID = audioListID;
    }
}
