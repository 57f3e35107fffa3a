/*
 * Server endpoint settings. A static block picks SERVER_HOST and APP_STATUS from
 * BinatoneConfig.PACKAGE_ENVIRONMENT when the class loads, and initEnvironment can be called again
 * later to switch environments.
 */
package com.pelrerex.hrbrid.constant;

/**
 *@description 接口配置
 */
public class WebUrlConfig {
    /**版本检查接口*/
    public static String URL_CHECK_UPDATE = "/pro/version/apph5version/get";


    static {
        // Uses whatever PACKAGE_ENVIRONMENT holds at class load. With the default value 3,
        // SERVER_HOST becomes the production host and APP_STATUS becomes 3.
        initEnvironment(BinatoneConfig.PACKAGE_ENVIRONMENT);
    }
    /**
     * Must keep no initializer. It is declared after the static block, so an initializer here
     * would run afterwards and overwrite the host that block set.
     */
    public static String SERVER_HOST;
    // 环境4不改变任何配置
    public static void initEnvironment(int env) {
        // Values 5 to 7 set only SERVER_HOST and leave APP_STATUS as it was.
        if (env==1) {
            BinatoneConfig.APP_STATUS=2;
            SERVER_HOST = "http://203.0.113.10:10481";
        }else if (env == 2) {//预发布
            BinatoneConfig.APP_STATUS= 2;
            SERVER_HOST = "https://m800test1.vendor.example";
        } else if (env == 3) { // 正式版
            BinatoneConfig.APP_STATUS=3;
            SERVER_HOST = "https://webapi.brand.example";
        } else if (env == 5) {
        	SERVER_HOST = "https://webapitest2.vendor.example";
        }else if (env == 6) {
            SERVER_HOST = "https://webapitest3.vendor.example";
        }else if (env == 7) {
            SERVER_HOST = "https://webapitest5.vendor.example/";
        }

    }



}
