package com.pelrerex.h5framework.interfs;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

/**
 * A screen that hosts an H5 page: an activity (BaseWebActivity) or a fragment (BaseWebFragment).
 * TopicManager and PageController talk to the page through this interface.
 */
public interface IWebPage {
    Context getContext();

    Activity getActivity();

    /** The page's current URL, or its launch URL before anything has loaded. */
    String getUrl();

    /** Hands a base64 packet to the page's JavaScript, on the UI thread. */
    void returnData2Js(String base64Json);

    void openNewPage(String url);

    void back();

    void agreeLicence();

    void disableTabOrBack(int type, float alpha, int jumpIntervalIcon);

    void enableTabOrBack(int type);

    void closePage();

    /** Called on the UI thread with each base64 packet the page posts through the bridge. */
    void dataReceived(String base64Json);

    void receiveDataFromJS(String data);

    void back2sleepHelper();

    /** Hook for the host's own WebView settings and clients, called before the page loads. */
    void webViewSetting(WebView webView);
}
