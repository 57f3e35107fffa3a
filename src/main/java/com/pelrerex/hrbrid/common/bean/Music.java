/*
 * Holds a playback status on top of ResponseData: an id, a state byte, duration and current time,
 * an audio list id, volume, a list of track entries from MusicPlayReqData, and the index of the
 * current entry. Every field is private behind plain getters and setters that store values as
 * given, without range checks. toString prints every field except currentIndex.
 */
package com.pelrerex.hrbrid.common.bean;

import com.pelrerex.hrbrid.topic.bean.req.MusicPlayReqData;
import com.pelrerex.hrbrid.topic.bean.rsp.ResponseData;

import java.util.List;

public class Music extends ResponseData {
    private int id;
    /**
     * Starts at 2 rather than the zero default, and setState overwrites it with any byte.
     */
    private byte state = 2;
    private int duration;
    private int currentTime;
    private String audioListID;
    private int volume;
    /**
     * The setter keeps the caller's list reference, so later changes to that list show up here.
     * currentIndex is never checked against its size.
     */
    private List<MusicPlayReqData.DataBean> musicDataList;
    private int currentIndex;

    @Override
    public String toString() {
        return "Music{" +
                "id=" + id +
                ", state=" + state +
                ", duration=" + duration +
                ", currentTime=" + currentTime +
                ", audioListID='" + audioListID + '\'' +
                ", volume=" + volume +
                ", musicDataList=" + musicDataList +
                '}';
    }
    public List<MusicPlayReqData.DataBean> getMusicDataList() {
        return musicDataList;
    }

    public void setMusicDataList(List<MusicPlayReqData.DataBean> musicDataList) {
        this.musicDataList = musicDataList;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    public String getAudioListID() {
        return audioListID;
    }

    public void setAudioListID(String audioListID) {
        this.audioListID = audioListID;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
