/*
 * Builds the urls loaded by the web pages: local pages get the bundled or unpacked H5 root, a hash
 * path and a fixed set of device and app query parameters, while remote pages join host, hash path
 * and query as given. Also offers a prefix check for http urls and host extraction.
 */
package com.pelrerex.hrbrid.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.pelrerex.hrbrid.constant.BinatoneConfig;
import com.pelrerex.hrbrid.constant.UrlType;
import com.pelrerex.hrbrid.constant.WebUrlConfig;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtil {

    private static final String TAG = UrlUtil.class.getSimpleName();

    /**
     * Any webType other than the three cases returns an empty string.
     */
    public static String getPageUrl(Context context, byte webType, String host, String path, String param) {
        StringBuilder builder = new StringBuilder();
        switch (webType) {
            case UrlType.LOCAL: {
                File h5File = new File(BinatoneConfig.DIR_H5);
                // Prefers the unpacked H5 copy when its directory exists, else the copy in the APK
                // assets.
                if(h5File.exists()){
                    builder.append("file:///" + BinatoneConfig.UN_ZIP_NAME +"/H5/code");
                }else{
                    builder.append("file:///android_asset/H5/code");
                }
                // host is appended with no separator, so it must start with the file part, such as
                // /index.html.
                builder.append(host);
                // A path of / is skipped only here; the remote cases add #/ for it.
                if (!TextUtils.isEmpty(path) && !"/".equals(path)) {
                    builder.append("#");
                    builder.append(path);
                }
                builder.append("?");
                builder.append(getUrlCommParam(context));
                if (!TextUtils.isEmpty(param)) {
                    builder.append("&");
                    builder.append(param);
                }
            }
            break;
            // Both remote cases build the same way: host, then #path, then ?param, with no common
            // parameters.
            case UrlType.REMOTE_INSIDE: {
                builder.append(host);
                if (!TextUtils.isEmpty(path)) {
                    builder.append("#");
                    builder.append(path);
                }
                if (!TextUtils.isEmpty(param)) {
                    builder.append("?");
                    builder.append(param);
                }
            }
            break;
            case UrlType.REMOTE_OUTSIDE: {
                builder.append(host);
                if (!TextUtils.isEmpty(path)) {
                    builder.append("#");
                    builder.append(path);
                }
                if (!TextUtils.isEmpty(param)) {
                    builder.append("?");
                    builder.append(param);
                }
            }
            break;
        }
        return builder.toString();
    }

    public static String getUrlCommParam(Context context) {
        // Values are appended without URL encoding; an unset country code or environment gives an
        // empty value, so every key is always present.
        int versionCode = AppUtil.getVerCode(context);
        String versionName = AppUtil.getVerName(context);
        String countryCode = SPUtils.get("key_country_code", "");
        String environment = SPUtils.get("key_is_environment", "");

        StringBuilder builder = new StringBuilder();
        builder.append("language=").append(LanguageUtil.getLanguage(context))
                .append("&system=").append("Android")// android  平台
                .append("&systemVersion=").append(Build.VERSION.RELEASE)//操作系统版本号
                .append("&matchineName=").append(Build.MODEL) // 手机型号
                .append("&appVersion=").append(versionCode) // app版本号
                .append("&browsHeight=").append(AppUtil.getBrowsHeight(context))
                .append("&serverType=").append(BinatoneConfig.APP_STATUS)// 服务器端类型
                .append("&showVersion=").append(versionName)
                .append("&countryCode=").append(countryCode)
                .append("&environment=").append(environment);
        String param = builder.toString();
        LogUtil.log(TAG + " getUrlCommParam host:" + WebUrlConfig.SERVER_HOST + ",param:" + param);
        return param;
    }

    public static boolean checkHttpUrl(String url) {
        if (TextUtils.isEmpty(url))
            return false;

        // Case-sensitive prefix test, so an url starting with HTTP: returns false.
        if (url.startsWith("http:") || url.startsWith("https:"))
            return true;

        return false;
    }

    public static String getHost(String url) {
        String host = "";
        try {
            URL uri = new URL(url);
            host = uri.getHost();
        } catch (MalformedURLException e) {
            // 无效地址返回空字符串
        }
        return host;
    }

}
