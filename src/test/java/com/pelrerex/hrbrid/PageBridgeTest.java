/*
 * Robolectric tests of the bridge's message rules: which topics reach the page under exact and
 * wildcard subscriptions, replay of level-1 answers until acked, stored and cached page data, -5
 * for missing data, and the signature fields of the verify topics. Packets enter the "AppBridge"
 * JavaScript interface as base64 JSON, either through PageDriver or through the static helpers
 * here, which PageNavigationTest also imports. Results are counted from PageDriver.received(),
 * which gathers every page-bound payload since the last reset.
 */
package com.pelrerex.hrbrid;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.pelrerex.hrbrid.topic.TopicManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageBridgeTest {
    /**
     * Builds the packet by string concatenation so the caller chooses msgID and level, which
     * PageDriver.send fixes at "m<n>" and 0. extra is inserted raw into the payload and must
     * either be empty or start with a comma, for example ",\"data\":{...}".
     */
    static void send(WebView web, String oper, String topic, String msgID, int level, String extra) {
        post(web, "{\"oper\":\"" + oper + "\",\"payload\":{\"topic\":\"" + topic + "\",\"msgID\":\"" + msgID
                + "\",\"level\":" + level + extra + "}}");
    }

    /**
     * Works on any WebView with the bridge attached, such as the TabFragment's. The bridge object
     * is called reflectively with the base64 of the UTF-8 JSON, and the main looper is then idled
     * so the work it posted runs before this method returns.
     */
    static void post(WebView web, String json) {
        Object bridge = shadowOf(web).getJavascriptInterface("AppBridge");
        ReflectionHelpers.callInstanceMethod(bridge, "postMessage", ClassParameter.from(String.class,
                Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A null msgID matches any packet on the topic. Replayed answers are counted again, which the
     * level-1 test relies on.
     */
    static long count(String topic, String msgID) {
        return PageDriver.received().stream().filter(p -> topic.equals(p.get("topic").getAsString())
                && (msgID == null || msgID.equals(p.get("msgID").getAsString()))).count();
    }

    static void backKey(Activity activity) {
        // Both the down and up events are dispatched, and the looper is idled so any post or
        // finish triggered by the back key happens before the caller's checks.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String value(JsonObject answer) {
        // Returns the value of the first entry in the answer's data.data array, as a string.
        return answer.getAsJsonObject("data").getAsJsonArray("data").get(0).getAsJsonObject().get("value").getAsString();
    }

    @Test // J5 + rule: exact and wildcard subscriptions decide what the page gets; unsubscribe exact and by wildcard
    public void subscriptionsDecideWhatThePageGets() {
        PageDriver page = PageDriver.open();
        // Every answer is counted only at the end. Each check filters by its own msgID, so the
        // requests stay separate even though all of them were sent first.
        String before = page.request("request/network/status", null);
        page.subscribe("response/network/status");
        String exact = page.request("request/network/status", null);
        page.send("unsubscribe", "response/network/status", null);
        String dropped = page.request("request/network/status", null);
        page.subscribe("response/data/*");
        page.subscribe("response/network/status");
        String wild = page.request("request/data/getCache", "{\"data\":[\"k\"]}");
        String other = page.request("request/other/getUUID", null);
        page.send("unsubscribe", "response/*", null);
        String gone = page.request("request/data/getCache", "{\"data\":[\"k\"]}");
        String goneToo = page.request("request/network/status", null);
        assertEquals(0, count("response/network/status", before));
        assertEquals(1, count("response/network/status", exact));
        assertEquals(0, count("response/network/status", dropped));
        assertEquals(1, count("response/data/getCache", wild));
        assertEquals(0, count("response/other/getUUID", other));
        assertEquals(0, count("response/data/getCache", gone) + count("response/network/status", goneToo));
    }

    @Test // J5: level-1 answers are replayed on every subscribe until the page acks them with status 0
    public void levelOneAnswersReplayUntilAcked() {
        PageDriver page = PageDriver.open();
        WebView web = page.activity.getWebView();
        page.subscribe("response/*");
        // L1 (level 1) and L0 (level 0) are each answered once. Subscribing to post/a replays only
        // L1's answer, giving L1 a count of 2 and L0 a count of 1.
        send(web, "publish", "request/data/getCache", "L1", 1, ",\"data\":{\"data\":[\"k\"]}");
        send(web, "publish", "request/data/getCache", "L0", 0, ",\"data\":{\"data\":[\"k\"]}");
        page.subscribe("post/a");
        assertEquals(2, count("response/data/getCache", "L1"));
        assertEquals(1, count("response/data/getCache", "L0"));
        // An ack with status -3 does not clear the answer, so the next subscribe replays it again
        // (count 3). Only the ack with status 0 stops the replay, which keeps the count at 3.
        send(web, "publish", "ack/data/getCache", "L1", 0, ",\"status\":-3");
        page.subscribe("post/b");
        assertEquals(3, count("response/data/getCache", "L1"));
        send(web, "publish", "ack/data/getCache", "L1", 0, ",\"status\":0");
        page.subscribe("post/c");
        assertEquals(3, count("response/data/getCache", "L1"));
    }

    @Test // J10: put/get/delete survive a new TopicManager (SharedPreferences h5_data), numbers and a numeric msgID as sent; cache/getCache/deleteCache in memory
    public void pageDataStoredAndCached() {
        PageDriver page = PageDriver.open();
        page.subscribe("response/*");
        // The reopened page gets a new TopicManager, yet the values put here are still read back
        // because they are kept in the h5_data preferences. The cached tmp value is also still
        // read back, but it is never written to those preferences.
        assertEquals(0, page.call("request/data/put", "{\"data\":[{\"key\":\"name\",\"value\":\"Ann\"},"
                + "{\"key\":\"n\",\"value\":1},{\"key\":\"big\",\"value\":12345678901234567}]}").get("status").getAsInt());
        assertEquals(0, page.call("request/data/cache", "{\"data\":[{\"key\":\"tmp\",\"value\":\"7\"}]}").get("status").getAsInt());
        page = PageDriver.open();
        page.subscribe("response/*");
        assertEquals("Ann", value(page.call("request/data/get", "{\"data\":[\"name\"]}")));
        // The raw packet carries msgID as the JSON number 42, and the answer is found under "42".
        // Numbers come back as strings, and 12345678901234567 keeps all 17 digits.
        post(page.activity.getWebView(), "{\"oper\":\"publish\",\"payload\":{\"topic\":\"request/data/get\",\"msgID\":42,\"level\":0,\"data\":{\"data\":[\"n\",\"big\"]}}}");
        assertEquals("[{\"key\":\"n\",\"value\":\"1\"},{\"key\":\"big\",\"value\":\"12345678901234567\"}]",
                page.answer("request/data/get", "42").getAsJsonObject("data").getAsJsonArray("data").toString());
        assertEquals("7", value(page.call("request/data/getCache", "{\"data\":[\"tmp\"]}")));
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(TopicManager.FILE_H5_DATA, 0).contains("tmp"));
        page.call("request/data/delete", "{\"data\":[\"name\"]}");
        page.call("request/data/deleteCache", "{\"data\":[\"tmp\"]}");
        // A deleted key is still listed in the answer, with an empty string as its value.
        assertEquals("", value(page.call("request/data/get", "{\"data\":[\"name\"]}")));
        assertEquals("", value(page.call("request/data/getCache", "{\"data\":[\"tmp\"]}")));
    }

    @Test // rule: -5 for a request without the data the code needs
    public void requestsWithoutDataGetMinus5() {
        PageDriver page = PageDriver.open();
        page.subscribe("response/*");
        // "{}" has no data array, and every data topic refuses it with -5. The message argument
        // names the topic that failed.
        for (String t : new String[]{"data/put", "data/get", "data/delete", "data/cache", "data/getCache", "data/deleteCache"}) {
            assertEquals(t, -5, page.call("request/" + t, "{}").get("status").getAsInt());
        }
        for (String t : new String[]{"file/move", "ble/connect"}) {
            assertEquals(t, -5, page.call("request/" + t, null).get("status").getAsInt());
        }
    }

    @Test // J11: verify/login and verify/securityCode give base64 time, md5(PASSWORD + data + time + PASSWORD), base64 data
    public void signaturesFollowTheFormula() throws Exception {
        PageDriver page = PageDriver.open();
        page.subscribe("response/*");
        // PASSWORD is private, so it is read reflectively to rebuild the expected digest.
        String password = ReflectionHelpers.getStaticField(TopicManager.class, "PASSWORD");
        long start = System.currentTimeMillis();
        JsonObject login = page.call("request/data/verify/login", "{\"data\":\"user=ann\"}").getAsJsonObject("data");
        JsonObject code = page.call("request/data/verify/securityCode", "{\"data\":\"1234\"}").getAsJsonObject("data");
        long end = System.currentTimeMillis();
        String[] data = {"user=ann", "1234"};
        JsonObject[] answers = {login, code};
        for (int i = 0; i < 2; i++) {
            // S_MNJZI decodes to the time in milliseconds as decimal text, which must lie between
            // start and end. S_QJXIQ must be the MD5 of password + data + time + password as 32
            // lowercase hex digits; %032x keeps any leading zeros that BigInteger would otherwise
            // drop.
            String time = new String(Base64.getDecoder().decode(answers[i].get("S_MNJZI").getAsString()), StandardCharsets.UTF_8);
            assertTrue(time, Long.parseLong(time) >= start && Long.parseLong(time) <= end);
            byte[] md5 = MessageDigest.getInstance("MD5").digest((password + data[i] + time + password).getBytes(StandardCharsets.UTF_8));
            assertEquals(String.format("%032x", new BigInteger(1, md5)), answers[i].get("S_QJXIQ").getAsString());
        }
        // For securityCode, S_CTXOQ is the base64 of the data sent.
        assertEquals("1234", new String(Base64.getDecoder().decode(code.get("S_CTXOQ").getAsString()), StandardCharsets.UTF_8));
    }
}
