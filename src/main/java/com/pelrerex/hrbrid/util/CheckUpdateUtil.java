package com.pelrerex.hrbrid.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelrerex.hrbrid.common.bean.VersionInfo;
import com.pelrerex.hrbrid.common.interfs.CheckUpdateCallback;
import com.pelrerex.hrbrid.constant.BinatoneConfig;
import com.pelrerex.hrbrid.constant.WebUrlConfig;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Asks the server for the newest app package and H5 bundle.
 * <p>
 * GET SERVER_HOST + URL_CHECK_UPDATE?channelId=..&amp;versionCode=.. answers
 * {"status":0,"data":{"newVerCode":..,"newVerName":..,"updateInfo":..,"updateType":..,"fileUrl":..,
 * "newModuleVer":..,"newModuleUrl":..}}; absent fields count as 0 or null.
 */
public class CheckUpdateUtil {

    private static final String TAG = "CheckUpdateUtil";

    /**
     * Runs the check on a background thread, fills GlobalInfo.appVerInfo in place and calls back once
     * on the main thread with STATUS_SUCCESS (obj = the app package URL) or STATUS_FAIL (obj = null).
     */
    public static void checkUpdate(final CheckUpdateCallback callback, Context context) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = BinatoneConfig.STATUS_FAIL;
                Object fileUrl = null;
                try {
                    String url = WebUrlConfig.SERVER_HOST + WebUrlConfig.URL_CHECK_UPDATE
                            + "?channelId=" + BinatoneConfig.CHANNELID
                            + "&versionCode=" + SleepUtil.getVerCode(appContext);
                    byte[] body = NetUtils.downloadFile(url);
                    JSONObject json = body == null ? null : new JSONObject(new String(body, StandardCharsets.UTF_8));
                    JSONObject data = json == null ? null : json.optJSONObject("data");
                    if (data != null && json.optInt("status", -1) == 0) {
                        VersionInfo info = GlobalInfo.appVerInfo;
                        info.newVerCode = (float) data.optDouble("newVerCode", 0);
                        info.newVerName = optString(data, "newVerName");
                        info.updateInfo = optString(data, "updateInfo");
                        info.updateType = data.optInt("updateType", BinatoneConfig.UPDATE_TYPE_NONE);
                        info.fileUrl = optString(data, "fileUrl");
                        info.newModuleVer = data.optInt("newModuleVer", 0);
                        info.newModuleUrl = optString(data, "newModuleUrl");
                        LogUtil.log(TAG + " checkUpdate " + info);
                        result = BinatoneConfig.STATUS_SUCCESS;
                        fileUrl = info.fileUrl;
                    } else {
                        LogUtil.e(TAG, "checkUpdate failed, answer: " + json);
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "checkUpdate: " + e);
                }
                final int code = result;
                final Object obj = fileUrl;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.checkUpCallback(code, obj);
                    }
                });
            }
        }, TAG).start();
    }

    /** The string value of key, or null when it is absent or JSON null. */
    private static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }
}
