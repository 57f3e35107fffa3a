package com.pelrerex.hrbrid.topic.bean.req;

import java.util.List;

/**
 * URLs that count as main pages.
 */
public class SetMainUrlReqData {
    private List<String> urls;

    public List<String> getUrls() {
        return urls;
    }
}
