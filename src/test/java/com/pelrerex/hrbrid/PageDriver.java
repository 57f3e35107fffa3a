package com.pelrerex.hrbrid;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrerex.h5framework.util.BleHelper4WebView;
import com.pelrerex.hrbrid.topic.TopicManager;
import com.pelrerex.hrbrid.util.PageController;
import com.pelrerex.hrbrid.util.UrlUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper that plays the H5 page: it opens WebActivity as the app does, sends base64 packets
 * through the page's JavaScript bridge object and reads back every packet the app hands to the page.
 */
public final class PageDriver {
    private static final Gson GSON = new Gson();
    public final ActivityController<WebActivity> controller;
    public final WebActivity activity;
    private int nextId;

    private PageDriver(ActivityController<WebActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** The app's own page URL, as SplashActivity builds it. */
    public static String appUrl() {
        return "file:///android_asset/H5/code/dist/index.html?" + UrlUtil.getUrlCommParam(RuntimeEnvironment.getApplication());
    }

    /** Clears the app's singletons, which outlive a test in the same JVM. */
    public static void reset() {
        ReflectionHelpers.setStaticField(TopicManager.class, "instance", null);
        ReflectionHelpers.<HashMap<?, ?>>getStaticField(TopicManager.class, "CACHED_RESPONSE_PACKET").clear();
        ReflectionHelpers.setStaticField(PageController.class, "instance", null);
        ReflectionHelpers.setStaticField(BleHelper4WebView.class, "instance", null);
        RecordingWebView.SCRIPTS.clear();
    }

    public static PageDriver open() {
        return open(appUrl());
    }

    public static PageDriver open(String url) {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, WebActivity.class).putExtra("extra_url", url);
        PageDriver page = new PageDriver(Robolectric.buildActivity(WebActivity.class, intent).setup());
        page.idle();
        return page;
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends one packet as the page does and returns its msgID. */
    public String send(String oper, String topic, Object data) {
        String msgID = "m" + (++nextId);
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("topic", topic);
        payload.put("msgID", msgID);
        payload.put("level", 0);
        if (data != null) {
            payload.put("data", data instanceof String ? JsonParser.parseString((String) data) : data);
        }
        Map<String, Object> packet = new LinkedHashMap<>();
        packet.put("oper", oper);
        packet.put("payload", payload);
        String base64 = Base64.encodeToString(GSON.toJson(packet).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        try {
            Object bridge = shadowOf(activity.getWebView()).getJavascriptInterface("AppBridge");
            Method post = bridge.getClass().getMethod("postMessage", String.class);
            post.setAccessible(true);
            post.invoke(bridge, base64);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
        return msgID;
    }

    public String subscribe(String topic) {
        return send("subscribe", topic, null);
    }

    /** Publishes a request with its data (a JSON string or an object) and returns the msgID. */
    public String request(String topic, Object data) {
        return send("publish", topic, data);
    }

    /** Every packet payload the page has received so far, oldest first. */
    public static List<JsonObject> received() {
        List<JsonObject> list = new ArrayList<>();
        for (String script : RecordingWebView.SCRIPTS) {
            int start = script.indexOf("('") + 2;
            String base64 = script.substring(start, script.lastIndexOf("')"));
            String json = new String(Base64.decode(base64, Base64.NO_WRAP), StandardCharsets.UTF_8);
            list.add(JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("payload"));
        }
        return list;
    }

    /** Waits up to ten seconds for a packet on the topic (and with the msgID, when given). */
    public JsonObject await(String topic, String msgID) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            for (JsonObject p : received()) {
                if (topic.equals(p.get("topic").getAsString())
                        && (msgID == null || msgID.equals(p.get("msgID").getAsString()))) {
                    return p;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("no packet on " + topic + " " + msgID + "; received " + received());
        return null;
    }

    /** The answer to a request: its response topic with the request's msgID. */
    public JsonObject answer(String requestTopic, String msgID) {
        return await(TopicManager.getResponseTopic(requestTopic), msgID);
    }

    /** Sends a request and waits for its answer. */
    public JsonObject call(String topic, Object data) {
        return answer(topic, request(topic, data));
    }
}
