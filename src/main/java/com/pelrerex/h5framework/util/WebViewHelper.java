package com.pelrerex.h5framework.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelrerex.h5framework.interfs.IWebPage;

/**
 * WebView helpers shared by BaseWebActivity and BaseWebFragment, and the JavaScript names of the
 * bridge: the page sends with {@code window.AppBridge.postMessage(base64Packet)}, the app answers
 * with {@code window.onAppMessage('<base64>')}, and {@code window.BleBridge} is the raw BLE API.
 */
public class WebViewHelper {
    /** JS object whose postMessage(String) hands a packet to IWebPage.dataReceived. */
    public static final String JS_APP_BRIDGE = "AppBridge";
    /** JS object of the raw BLE API (a CommonBleSocket4Js). */
    public static final String JS_BLE_BRIDGE = "BleBridge";
    /** Page function that receives the app's packets. */
    public static final String JS_RECEIVER = "window.onAppMessage";

    /**
     * Runs the script on the WebView's UI thread. Does nothing for a null WebView or an empty
     * script.
     */
    public static void jsCallback(final WebView webView, final String js) {
        if (webView == null || TextUtils.isEmpty(js)) {
            return;
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, null);
            }
        });
    }

    /**
     * Enables JavaScript, lets the page apply its own settings, then registers the two bridge
     * objects. The caller loads the URL afterwards.
     */
    public static void setup(WebView webView, IWebPage page) {
        webView.getSettings().setJavaScriptEnabled(true);
        page.webViewSetting(webView);
        webView.addJavascriptInterface(new AppBridge(page), JS_APP_BRIDGE);
        webView.addJavascriptInterface(new CommonBleSocket4Js(BleHelper4WebView.getInstance(webView), null), JS_BLE_BRIDGE);
    }

    /**
     * Passes a base64 packet to the page's receiver function, unless the WebView or its activity
     * is gone.
     */
    public static void returnData2Js(WebView webView, Activity activity, String base64) {
        if (webView == null || activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        jsCallback(webView, JS_RECEIVER + "('" + base64 + "')");
    }

    /** The page's packets arrive on the JavaBridge thread and are handed on on the main thread. */
    private static class AppBridge {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final IWebPage page;

        AppBridge(IWebPage page) {
            this.page = page;
        }

        @JavascriptInterface
        public void postMessage(final String data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    page.dataReceived(data);
                }
            });
        }
    }
}
