/*
 * Handles JPush broadcasts. onReceive logs the action and a dump of all extras built by
 * printBundle, then branches on the action string. A received notification is published to the web
 * side through TopicManager. An opened notification is parsed with Gson into a PushMessage, whose
 * type picks a route in the local H5 page, and that page opens in WebActivity. The other actions
 * are only logged. The page URL reads the static TopicManager.userId and sid, so it carries
 * whatever values they hold at that moment.
 */
package com.pelrerex.hrbrid.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.pelrerex.hrbrid.WebActivity;
import com.pelrerex.hrbrid.common.bean.PushMessage;
import com.pelrerex.hrbrid.constant.BinatoneConfig;
import com.pelrerex.hrbrid.topic.TopicManager;
import com.pelrerex.hrbrid.topic.bean.rsp.JsResponsePacket;
import com.pelrerex.hrbrid.util.LogUtil;
import com.pelrerex.hrbrid.util.UrlUtil;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JpushReceiver extends BroadcastReceiver {
    /**
     * Prefixed to LogUtil lines and used as the tag for android Log calls.
     */
    private static final String TAG = "JPush1R";

    /**
     * Dispatches JPush broadcasts by action string. Any exception is caught and logged, and no
     * page opens. Examples are a null extras bundle or an EXTRA value that is not valid JSON.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            LogUtil.log(TAG + "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
            // Each branch compares a constant to the action, so a null action reaches the final
            // else and is logged as unhandled.
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                // getString gives null when the key is missing, and the id is only logged.
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                processCustomMessage(context, bundle);

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                // Bundle.getInt yields 0 when the key is absent.
                int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId + "=====[MyReceiver] 接收到推送下来的通知的msgExtra====" + bundle.getString("cn.jpush.android.EXTRA"));

                // Tells the web side that a push notice arrived. The packet has no payload, and the
                // TopicManager of the open page publishes it.
                JsResponsePacket jsResponsePacket = JsResponsePacket.getJsPacket(TopicManager.getNoticeTopic("/push/notice"), null);
                TopicManager.getInstance().publish(jsResponsePacket);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                String msgExtra = bundle.getString("cn.jpush.android.EXTRA");
                Log.d(TAG, "[MyReceiver] 用户点击打开了通知msgExtra:" + msgExtra);
                String baseUrl = BinatoneConfig.UN_ZIP_NAME + "/H5/code/dist/index.html";
                File htmlFile = new File(baseUrl);
                String targetUrl = "";
                // Gson returns null for a null EXTRA. getType() then throws, and the catch below
                // logs it and ends the handling.
                PushMessage pushMessage = new Gson().fromJson(msgExtra, PushMessage.class);
                // The type chooses the route: request opens FriendRequest, agree opens FriendList,
                // and anything else opens report with the type as reportType. So type x adds
                // &reportType=x, and a null type adds &reportType=null.
                if ("request".equals(pushMessage.getType())) {
                    if (htmlFile.exists()) {
                        // The query holds the common parameters from UrlUtil, the route,
                        // jumpPush=1, userId and sid, and the part after # repeats the route.
                        targetUrl = "file://" + baseUrl + "?" + UrlUtil.getUrlCommParam(context) + "&route=FriendRequest&routeParam-jumpPush=1&userId=" + TopicManager.userId + "&sid=" + TopicManager.sid + "#/FriendRequest";
                    } else {
                        targetUrl = "file:///android_asset/H5/code/dist/index.html?" + UrlUtil.getUrlCommParam(context) + "&route=FriendRequest&routeParam-jumpPush=1&userId=" + TopicManager.userId + "&sid=" + TopicManager.sid + "#/FriendRequest";
                    }
                } else if ("agree".equals(pushMessage.getType())) {
                    if (htmlFile.exists()) {
                        targetUrl = "file://" + baseUrl + "?" + UrlUtil.getUrlCommParam(context) + "&route=FriendList&routeParam-jumpPush=1&userId=" + TopicManager.userId + "&sid=" + TopicManager.sid + "#/FriendList";
                    } else {
                        targetUrl = "file:///android_asset/H5/code/dist/index.html?" + UrlUtil.getUrlCommParam(context) + "&route=FriendList&routeParam-jumpPush=1&userId=" + TopicManager.userId + "&sid=" + TopicManager.sid + "#/FriendList";
                    }
                } else {
                    if (htmlFile.exists()) {
                        targetUrl = "file://" + baseUrl + "?" + UrlUtil.getUrlCommParam(context) + "&route=report&routeParam-jumpPush=1&userId=" + TopicManager.userId + "&sid=" + TopicManager.sid + "&reportType=" + pushMessage.getType() + "&currentSide=0&canClick=0#/report";
                    } else {
                        targetUrl = "file:///android_asset/H5/code/dist/index.html?" + UrlUtil.getUrlCommParam(context) + "&route=report&routeParam-jumpPush=1&userId=" + TopicManager.userId + "&sid=" + TopicManager.sid + "&reportType=" + pushMessage.getType() + "&currentSide=0&canClick=0#/report";
                    }
                }
                // the query carries the session id, so only the page path is logged
                LogUtil.log(TAG + "jpush go to url:" + targetUrl.substring(0, targetUrl.indexOf('?')));
                // Android rejects starting an activity from a non-Activity Context, such as a
                // receiver's, unless FLAG_ACTIVITY_NEW_TASK is set.
                Intent i = new Intent(context, WebActivity.class);
                i.putExtra("extra_url", targetUrl);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // Defaults to false when the extra is missing.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            // Logs the action together with the exception and returns normally, so nothing is
            // rethrown from the receiver.
            Log.e(TAG, "[MyReceiver] onReceive " + intent.getAction() + " failed", e);
        }

    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds one newline-led key and value line per extra, reading the notification id as an
        // int and the connection flag as a boolean.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty or absent EXTRA adds no line, only an info log.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }

                // Each top-level JSON key becomes its own line, so EXTRA {"type":"agree"} gives
                // key:cn.jpush.android.EXTRA, value: [type - agree]. Invalid JSON adds nothing,
                // and the loop moves on to the next key.
                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Get message extra JSON error!");
                }

            } else {
                // Bundle.get returns the value as Object, so other keys print through its
                // toString.
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }

    private void processCustomMessage(Context context, Bundle bundle) {
    }
}
