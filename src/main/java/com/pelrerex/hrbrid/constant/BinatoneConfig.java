/*
 * App-wide constants: the package environment and app status that WebUrlConfig reads and
 * overwrites, update and result status codes, and a tree of storage paths rooted in the app's
 * external files directory.
 */
package com.pelrerex.hrbrid.constant;

import com.pelrerex.hrbrid.BinatoneApplication;

public class BinatoneConfig {
    /**包环境，决定服务器地址，见 WebUrlConfig.initEnvironment
     * 3(default)
     */
    public static int PACKAGE_ENVIRONMENT = 3;

    /**
     * App版本类型，随包环境设定
     */
    public static int APP_STATUS = 3;

    public static final boolean SIMPLE_CHINESE_ENGLISH_LANGUAGE_SWITCH = false;

    public static final boolean ENGLISH_ONLY_LANGUAGE_SWITCH = false;

    public static final String APP_TAG = "yosleep";
    public static final int UPDATE_TYPE_NONE = 0;//无需更新
    public static final int UPDATE_TYPE_FORCE=2;      //强制更新

    public static final int STATUS_SUCCESS = 0;//成功常量值
    public static final int STATUS_FAIL = 256;//失败常量值

    public static final int LOGIN_DELAY_TIME = 1000;



    /**
     * Computed when the class loads, so BinatoneApplication.getInstance() must already return the
     * application by the time any of these constants is first touched.
     */
    public static final String BASE_DIR = BinatoneApplication.getInstance().getExternalFilesDir(null) + "/"+APP_TAG;
    /**H5资源压缩包存放的根目录*/
    public static final String CACHE_ROOT_DIR = BASE_DIR + "/H5zip";
    /**
     * ASSETS_NAME is declared further down but is a compile-time constant, so it is inlined here.
     * The result is BASE_DIR + "/H5zip/H5.zip".
     */
    public static final String H5_ZIP_PATH = CACHE_ROOT_DIR + "/" + BinatoneConfig.ASSETS_NAME;
    public static final String UN_ZIP_NAME = CACHE_ROOT_DIR + "/unZip";
    public static final String  DIR_DOWNLOAD = BASE_DIR + "/download";
    public static final String DIR_H5 = UN_ZIP_NAME + "/H5";
    public static final String DIR_CODE = DIR_H5 + "/code";
    /**
     * CACHE_FIRM_WARE equals BASE_DIR. As a result, APP_DIR is BASE_DIR/firmware/, while
     * FIRMWARE_DIR is BASE_DIR/H5zip/firmware/.
     */
    public static final String CACHE_FIRM_WARE = BinatoneConfig.BASE_DIR;
    public static final String FIRMWARE_DIR = CACHE_ROOT_DIR + "/firmware/";
    public static final String APP_DIR = CACHE_FIRM_WARE + "/firmware/";

    public static final String ASSETS_NAME = "H5.zip";
	public static final String APP_H5_URL = "H5/code/dist/index.html";
	public static final String CHANNELID = "14200";
}
