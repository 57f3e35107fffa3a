/*
 * Play request from JS: a list of tracks, an id for the whole list, a volume, the id of the track
 * to play and a mode string. Each track is a local file, given as a url string under a root path
 * type and identified by an int id.
 */
package com.pelrerex.hrbrid.topic.bean.req;

import java.util.List;

/**
 * Play list and what to play.
 */
public class MusicPlayReqData {
    private List<DataBean> data;
    private String audioListID;
    /** 0-100. */
    private int volume;
    /**
     * Same int type as DataBean.id; an absent value stays 0.
     */
    private int currentID;
    /**
     * A string here, unlike the int mode of MusicModeReqData.
     */
    private String mode;

    public List<DataBean> getData() {
        return data;
    }

    public String getAudioListID() {
        return audioListID;
    }

    public int getVolume() {
        return volume;
    }

    public int getCurrentID() {
        return currentID;
    }

    public String getMode() {
        return mode;
    }

    /** One track: a local file under rootPathType. */
    public static class DataBean {
        private int id;
        private String url;
        private int rootPathType;

        public int getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public int getRootPathType() {
            return rootPathType;
        }
    }
}
