/*
 * Defines the slash-separated topic strings, each built as a group prefix plus one or more action
 * segments, so BLE_SCAN is "/ble/scan" and DATA_DOWNLOAD is "/data/history/download". Every value
 * is a compile-time constant expression, so other classes get the literal copied in when they
 * compile, and a changed value reaches them only after they are recompiled. The nested TopicType
 * class holds plain kind names with no slashes. Group prefixes are declared first, and the action
 * constants below concatenate them with SEPARATOR.
 */
package com.pelrerex.hrbrid.topic;

/**
 * <p/>
 * topic主题对象, 对topic主题相关常量定义
 */
public final class Topic {
    /**
     * Each group prefix starts with this, so every full topic begins with "/" and none ends with
     * one.
     */
    public final static String SEPARATOR = "/";
    /**
     * A lone "*", held apart from the topic paths; none of the paths below contains it.
     */
    public final static String WILDCARD = "*";

    /**
     * Four bare lowercase kind names with no SEPARATOR; none of the path constants in this class
     * is built from them.
     */
    public final static class TopicType {
        public final static String POST = "post";
        public final static String REQUEST = "request";
        public final static String RESPONSE = "response";
        public final static String ACK = "ack";
    }

    /**
     * Group prefixes, each "/" plus one word; several words differ from the field name, e.g. IMAGE
     * is "/imageRes", SLEEPAID is "/assist" and MUSIC is "/audioPlay", so match on the value, not
     * the name.
     */
    public final static String API = SEPARATOR + "api";
    public final static String BLE = SEPARATOR + "ble";
    public final static String IMAGE = SEPARATOR + "imageRes";
    public final static String FILE = SEPARATOR + "file";
    public final static String DEVICE = SEPARATOR + "device";
    public final static String OTHER = SEPARATOR + "other";
    public final static String SLEEPAID = SEPARATOR + "assist";
    public final static String NETWORK = SEPARATOR + "network";
    public final static String DATA = SEPARATOR + "data";
    public final static String SYSTEM = SEPARATOR + "system";
    public final static String PUSH = SEPARATOR + "push";
    public final static String PAGE = SEPARATOR + "page";
    public final static String MUSIC = SEPARATOR + "audioPlay";

    /** H5请求的电话ble */
    public final static String BLE_ENABLE = BLE + SEPARATOR + "enable";
    /**
     * All of these share the "/ble" prefix; BLE_DATA resolves to "/ble/postByDevice", not
     * "/ble/data".
     */
    public final static String BLE_SCAN = BLE + SEPARATOR + "scan";
    public final static String BLE_CONNECT = BLE + SEPARATOR + "connect";
    public final static String BLE_SEND_MSG = BLE + SEPARATOR + "sendMsg";
    public final static String BLE_DISCONNECT = BLE + SEPARATOR + "disconnect";
    public final static String BLE_STATUS = BLE + SEPARATOR + "status";
    public final static String BLE_DATA = BLE + SEPARATOR + "postByDevice";
    public final static String BLE_DISABLE = BLE + SEPARATOR + "disable";
    public final static String BLE_STATUS_CHANGED = BLE + SEPARATOR + "statusChanged";
    /**
     * Resolves to "/ble/deviceConnectStatus", a different topic from BLE_STATUS, which is
     * "/ble/status".
     */
    public final static String BLE_CONNECT_STATUS = BLE + SEPARATOR + "deviceConnectStatus";
    /**
     * This is a separate topic from BLE_STATUS_CHANGED above:
     * "/ble/deviceConnectStatusChanged" versus "/ble/statusChanged".
     */
    public final static String BLE_CONNECT_STATUS_CHANGED = BLE + SEPARATOR + "deviceConnectStatusChanged";

    /** app内部使用 */
    public final static String BLE_CONNECTED = BLE + SEPARATOR + "connected";
    public final static String BLE_CONNECTING = BLE + SEPARATOR + "connecting";

    /** 音乐播放topic */
    public final static String MUSIC_PLAY = MUSIC + SEPARATOR + "play";
    /**
     * Music actions sit under "/audioPlay", e.g. MUSIC_PAUSE is "/audioPlay/pause" and
     * MUSIC_SET_MODE is only "/audioPlay/mode".
     */
    public final static String MUSIC_PAUSE = MUSIC + SEPARATOR + "pause";
    public final static String MUSIC_RESUME = MUSIC + SEPARATOR + "resume";
    public final static String MUSIC_STOP = MUSIC + SEPARATOR + "stop";
    public final static String MUSIC_PLAY_PREVIOUS = MUSIC + SEPARATOR + "playPrevious";
    public final static String MUSIC_PLAY_NEXT = MUSIC + SEPARATOR + "playNext";
    public final static String MUSIC_SET_VOLUME = MUSIC + SEPARATOR + "setVolume";
    public final static String MUSIC_INFO = MUSIC + SEPARATOR + "info";
    public final static String MUSIC_SET_MODE = MUSIC + SEPARATOR + "mode";
    /**
     * Resolves to "/audioPlay/changed", without the "statusChanged" wording that the ble and
     * network groups use.
     */
    public final static String MUSIC_STATUS_CHANGED = MUSIC + SEPARATOR + "changed";
    public final static String MUSIC_UPDATE_ENVIRONMENT = MUSIC + SEPARATOR + "updateAudioPlayEnvironment";


    /**
     * NETWORK_DATA below is "/network/data", a different string from the top-level DATA prefix
     * "/data".
     */
    public final static String NETWORK_STATUS = NETWORK + SEPARATOR + "status";
    public final static String NETWORK_DATA = NETWORK + SEPARATOR + "data";
    public final static String NETWORK_STATUS_CHANGED = NETWORK + SEPARATOR + "statusChanged";
    /**
     * The segment here is "updateFile", while the matching progress topic below puts "progress"
     * first: "/network/progress/uploadFile".
     */
    public final static String NETWORK_UPLOAD_FILE = NETWORK + SEPARATOR + "updateFile";
    public final static String NETWORK_UPLOAD_LOG = NETWORK + SEPARATOR + "uploadLog";
    public final static String NETWORK_UPLOAD_FILE_PROGRESS = NETWORK + SEPARATOR + "progress" + SEPARATOR + "uploadFile";

    public static final String FILE_DOWNLOAD_INFO = FILE + SEPARATOR + "downloadInfo";
    /**
     * FILE_DOWNLOAD ("/file/download") is a leading prefix of this "/file/download/progress", so
     * any prefix comparison on the former also matches the latter.
     */
    public static final String FILE_DOWNLOAD_PROGRESS = FILE + SEPARATOR + "download" + SEPARATOR + "progress";
    public static final String FILE_DOWNLOAD = FILE + SEPARATOR + "download";
    public static final String FILE_DELETE = FILE + SEPARATOR + "delete";
    public static final String FILE_EXIST = FILE + SEPARATOR + "exist";
    public static final String FILE_SAVE = FILE + SEPARATOR + "save";
    public static final String FILE_MOVE = FILE + SEPARATOR + "move";

    /**
     * 设备Topic
     */
    public static final String DEVICE_DOWNLOAD_UPGRADE_PACKET = DEVICE + SEPARATOR + "downloadUpgradePacket";
    /**
     * "/device/upgrade" is likewise a leading prefix of "/device/upgrade/progress" and of the
     * other upgrade progress topic below.
     */
    public static final String DEVICE_UPGRADE = DEVICE + SEPARATOR + "upgrade";
    public static final String DEVICE_UPGRADE_PROGRESS = DEVICE + SEPARATOR + "upgrade" + SEPARATOR + "progress";

    /**
     * Qualified Topic.DEVICE and Topic.SEPARATOR name the same constants as the unqualified forms,
     * so this stays a compile-time constant.
     */
    public static final String DEVICE_UPGRADE_EW201W = Topic.DEVICE + Topic.SEPARATOR + "upgradeEw201W";
    public static final String DEVICE_UPGRADE_EW201W_PROGRESS = Topic.DEVICE + Topic.SEPARATOR + "upgrade" + Topic
            .SEPARATOR + "ew201wProgress";
    /**
     * 其他Topic
     */
    public static final String CHECK_APP_VERSION = OTHER + SEPARATOR + "checkAppVersion";
    /**
     * Values under "/other" often differ from the field names: CANCEL_BLOCK is "/other/unblockUI"
     * and ON_BACK_PRESSED is "/other/returnKeyClicked".
     */
    public static final String BLOCK_UI = OTHER + SEPARATOR + "blockUI";
    public static final String CANCEL_BLOCK = OTHER + SEPARATOR + "unblockUI";
    public static final String OPEN_BLE_SETTING = OTHER + SEPARATOR + "openSystemBleSetting";
    public static final String GET_UUID = OTHER + SEPARATOR + "getUUID";
    public static final String OTHER_EXIT_APP = OTHER + SEPARATOR + "exitApp";
    public static final String OTHER_AGREE_LICENCE = OTHER + SEPARATOR + "agreeLicence";
    public static final String OTHER_SYSTEM_SETTING = OTHER + SEPARATOR + "openSystemSettingAboutPage";
    public static final String OTHER_OPEN_APP_DETAIL = OTHER + SEPARATOR + "appDetail";
    public static final String OTHER_OPEN_LOCATION_SERVICE = OTHER + SEPARATOR + "locationSetting";
    public static final String TIME_MODE = OTHER + SEPARATOR + "timeMode";
    public static final String ANALYZE_ORIGIN_DATA = OTHER + SEPARATOR + "analyzeOriginData";
    public static final String ON_BACK_PRESSED = OTHER + SEPARATOR + "returnKeyClicked";
    public final static String OTHER_SOFTKEYBOARD_STATE_CHANGED = OTHER + SEPARATOR + "softKeyboardStateChanged";
    public static final String OTHER_SET_MAIN_URL = OTHER + SEPARATOR + "setMainUrl";

    /**picture and file*/
    public static final String IMAGE_PERMISSION = IMAGE + Topic.SEPARATOR + "permission";
    /**
     * Gives "/imageRes/get"; the permission topic above is "/imageRes/permission".
     */
    public static final String IMAGE_GET = IMAGE + Topic.SEPARATOR + "get";

    /**
     * 助眠计时Topic
     */
    public static final String SLEEPAID_START = SLEEPAID + SEPARATOR + "startTiming";
    /**
     * SLEEPAID timing topics live under "/assist", e.g. this one is "/assist/stopTiming".
     */
    public static final String SLEEPAID_STOP = SLEEPAID + SEPARATOR + "stopTiming";

    /**
     * PUSH and SYSTEM constants are interleaved here; the prefix decides the group, not the
     * neighbouring field, e.g. REMOVE_LOCAL_MSG is "/push/removeAllLocal".
     */
    public final static String PUSH_ENABLE = PUSH + SEPARATOR + "enable";
    public final static String JPUSH_SET_ALIAS = PUSH + SEPARATOR + "setAlias";
    public final static String JPUSH_NOTICE = PUSH + SEPARATOR + "notice";
    public final static String SYSTEM_VOLUME_CHANGE = SYSTEM + SEPARATOR + "volumeChanged";
    public final static String SYSTEM_GET_VOLUME = SYSTEM + SEPARATOR + "getVolume";
    public final static String SYSTEM_APILEVEL = SYSTEM + SEPARATOR + "requestApiLevel";
    public final static String PUSH_LOCAL_MSG = PUSH + SEPARATOR + "addLocal";
    public final static String REMOVE_LOCAL_MSG = PUSH + SEPARATOR + "removeAllLocal";
    /**
     * Builds its own "/location" prefix inline, because none of the group constants above covers
     * it, giving "/location/status".
     */
    public final static String LOCATION_STATE = SEPARATOR + "location" + SEPARATOR + "status";

    /**跳转页面*/
    public final static String PAGE_JUMP = PAGE + SEPARATOR + "jumpToPage";
    /**
     * Page topics sit under "/page", e.g. PAGE_SHOWH5 is "/page/startShowH5".
     */
    public final static String PAGE_LOGOUT = PAGE + SEPARATOR + "logoutToPage";
    public final static String PAGE_MAIN = PAGE + SEPARATOR + "toMainPage";
    public final static String PAGE_UPDATE_APP = PAGE + SEPARATOR + "updateApp";
    public final static String PAGE_BACK = PAGE + SEPARATOR + "back";
    public final static String PAGE_SHOWH5 = PAGE + SEPARATOR + "startShowH5";

    /**请求系统权限*/
    public final static String SYSTEM_REQUEST_BLE_PERMISSION = SYSTEM + SEPARATOR + "requestBlePermission";
    /**
     * Permission topics fall under "/system"; the status check below resolves to
     * "/system/requestPermissionStatus".
     */
    public final static String SYSTEM_REQUEST_LOCATION_PERMISSION = SYSTEM + SEPARATOR + "requestLocationPermission";
    /**检查定位和蓝牙权限情况*/
    public final static String SYSTEM_CHECK_PERMISSION_STATUS = SYSTEM + SEPARATOR + "requestPermissionStatus";

    /**
     * 数据Topic
     */
    public static final String DATA_GET_LAST_REPORT_TIME = DATA + SEPARATOR + "history" + SEPARATOR + "lastDataTime";
    /**
     * History topics add a third level, "/data/history/...", e.g. DATA_ANALYSIS_REPORT is
     * "/data/history/analysisHistoryReport".
     */
    public static final String DATA_DOWNLOAD = DATA + SEPARATOR + "history" + SEPARATOR + "download";
    public static final String DATA_DOWNLOAD_PROGRESS = DATA + SEPARATOR + "history" + SEPARATOR + "progress";
    public static final String DATA_ANALYSIS_REPORT = DATA + SEPARATOR + "history" + SEPARATOR + "analysisHistoryReport";
    public static final String DATA_GET = DATA + SEPARATOR + "get";
    public static final String DATA_PUT = DATA + SEPARATOR + "put";
    public static final String DATA_DELETE = DATA + SEPARATOR + "delete";
    public static final String DATA_SHARE = DATA + SEPARATOR + "share";
    /**
     * Verify topics nest one level deeper, giving "/data/verify/login" and
     * "/data/verify/securityCode".
     */
    public static final String DATA_LOGIN_VERIFY = DATA + SEPARATOR + "verify" + Topic.SEPARATOR + "login";
    public static final String DATA_SECURITY_CODE_VERIFY = DATA + SEPARATOR + "verify" + Topic.SEPARATOR + "securityCode";
    public static final String DATA_PUT_REPORT = DATA + SEPARATOR + "history" + SEPARATOR + "saveHistoryReport";
    public static final String DATA_GET_REPORT = DATA + SEPARATOR + "history" + SEPARATOR + "getAnalysisReport";
    public static final String DATA_LOG = DATA + SEPARATOR + "log";
    public static final String DATA_LOG_CONFIG = DATA + SEPARATOR + "logConfig";
    /**
     * The three realtime filter topics are "/data/realtime/filterInit", ".../filterParse" and
     * ".../filterEnd".
     */
    public static final String DATA_REALTIME_FILTER_INIT = DATA + SEPARATOR + "realtime"+SEPARATOR+"filterInit";
    public static final String DATA_REALTIME_FILTER_PARSE = DATA + SEPARATOR + "realtime"+SEPARATOR+"filterParse";
    public static final String DATA_REALTIME_FILTER_END = DATA + SEPARATOR + "realtime"+SEPARATOR+"filterEnd";
    /**
     * The cache topics are not symmetric: this put form is "/data/cache", while get and delete are
     * "/data/getCache" and "/data/deleteCache".
     */
    public static final String DATA_PUT_CACHE = DATA + SEPARATOR + "cache";
    public static final String DATA_GET_CACHE = DATA + SEPARATOR + "getCache";
    public static final String DATA_DELETE_CACHE = DATA + SEPARATOR + "deleteCache";

}
