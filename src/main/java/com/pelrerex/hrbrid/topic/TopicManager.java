package com.pelrerex.hrbrid.topic;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.medica.xiangshui.jni.AlgorithmUtils;
import com.pelrerex.h5framework.interfs.IDataStream;
import com.pelrerex.h5framework.interfs.ITopicBle;
import com.pelrerex.h5framework.interfs.IWebPage;
import com.pelrerex.hrbrid.AppService;
import com.pelrerex.hrbrid.BinatoneApplication;
import com.pelrerex.hrbrid.ImageCropActivity;
import com.pelrerex.hrbrid.R;
import com.pelrerex.hrbrid.WebActivity;
import com.pelrerex.hrbrid.common.activity.UpgradeActivity;
import com.pelrerex.hrbrid.common.bean.Music;
import com.pelrerex.hrbrid.common.bean.SleepReport;
import com.pelrerex.hrbrid.common.interfs.IProgressListener;
import com.pelrerex.hrbrid.common.interfs.PermissionTipsCallback;
import com.pelrerex.hrbrid.common.views.CommonDialog;
import com.pelrerex.hrbrid.common.views.DialogUtil;
import com.pelrerex.hrbrid.constant.BinatoneConfig;
import com.pelrerex.hrbrid.constant.BluetoothState;
import com.pelrerex.hrbrid.constant.MsgLevel;
import com.pelrerex.hrbrid.constant.UrlType;
import com.pelrerex.hrbrid.db.PushDao;
import com.pelrerex.hrbrid.db.ReportDao;
import com.pelrerex.hrbrid.topic.bean.JsActionPacket;
import com.pelrerex.hrbrid.topic.bean.JsBasePacket;
import com.pelrerex.hrbrid.topic.bean.KeyValue;
import com.pelrerex.hrbrid.topic.bean.req.AnalysisOriginalDataReqData;
import com.pelrerex.hrbrid.topic.bean.req.AnalysisReportReqData;
import com.pelrerex.hrbrid.topic.bean.req.CheckFileReqData;
import com.pelrerex.hrbrid.topic.bean.req.CheckPermissionStatusReqData;
import com.pelrerex.hrbrid.topic.bean.req.ConnectDeviceReqData;
import com.pelrerex.hrbrid.topic.bean.req.ControlTabOrBackReqData;
import com.pelrerex.hrbrid.topic.bean.req.DeviceOperReqData;
import com.pelrerex.hrbrid.topic.bean.req.DeviceUpgradeReqData;
import com.pelrerex.hrbrid.topic.bean.req.DownLoadFileReqData;
import com.pelrerex.hrbrid.topic.bean.req.DownloadHistoryDataReqData;
import com.pelrerex.hrbrid.topic.bean.req.DownloadUpgradePacketReqData;
import com.pelrerex.hrbrid.topic.bean.req.GetDataReqData;
import com.pelrerex.hrbrid.topic.bean.req.GetImageReqData;
import com.pelrerex.hrbrid.topic.bean.req.GetReportReqData;
import com.pelrerex.hrbrid.topic.bean.req.JsRequestPacket;
import com.pelrerex.hrbrid.topic.bean.req.JumpPageReqData;
import com.pelrerex.hrbrid.topic.bean.req.LastReportTimeReqData;
import com.pelrerex.hrbrid.topic.bean.req.LogConfigReqData;
import com.pelrerex.hrbrid.topic.bean.req.LogReqData;
import com.pelrerex.hrbrid.topic.bean.req.LoginVerifyReqData;
import com.pelrerex.hrbrid.topic.bean.req.MoveFileReqData;
import com.pelrerex.hrbrid.topic.bean.req.MusicModeReqData;
import com.pelrerex.hrbrid.topic.bean.req.MusicPlayReqData;
import com.pelrerex.hrbrid.topic.bean.req.NetworkDataReqData;
import com.pelrerex.hrbrid.topic.bean.req.OriginalDataReqData;
import com.pelrerex.hrbrid.topic.bean.req.PushMessageReqData;
import com.pelrerex.hrbrid.topic.bean.req.QueryPermissionReqData;
import com.pelrerex.hrbrid.topic.bean.req.SaveDataReqData;
import com.pelrerex.hrbrid.topic.bean.req.SaveReportReqData;
import com.pelrerex.hrbrid.topic.bean.req.ScanDeviceReqData;
import com.pelrerex.hrbrid.topic.bean.req.SecurityCodeReqData;
import com.pelrerex.hrbrid.topic.bean.req.SetJpushAlias;
import com.pelrerex.hrbrid.topic.bean.req.SetMainUrlReqData;
import com.pelrerex.hrbrid.topic.bean.req.SleepAidTimerReqData;
import com.pelrerex.hrbrid.topic.bean.req.UploadFileReqData;
import com.pelrerex.hrbrid.topic.bean.req.VolumeReqData;
import com.pelrerex.hrbrid.topic.bean.rsp.AnalysisOriginalDataRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.AnalysisReportRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.ApiLevelRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.CheckFileExistRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.CheckPermissionStatusRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.DeviceOperRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.DevicePostData;
import com.pelrerex.hrbrid.topic.bean.rsp.DownloadHistoryDataProgressRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.DownloadProgressResData;
import com.pelrerex.hrbrid.topic.bean.rsp.DownloadUpgradePacketRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.GetDataRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.GetReportRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.JsResponsePacket;
import com.pelrerex.hrbrid.topic.bean.rsp.LastReportTimeRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.LoginVerifyRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.MusicStatusRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.NetworkDataRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.OriginalDataRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.ProgressRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.QueryPermissionRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.RequestPermissionRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.ScanResultRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.SecurityCodeRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.StatusNewVersionRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.StatusRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.TimeModeRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.UUIDRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.UploadFileProgressRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.UploadFileRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.VolumeRspData;
import com.pelrerex.hrbrid.util.AppUtil;
import com.pelrerex.hrbrid.util.Base64Utils;
import com.pelrerex.hrbrid.util.BleDeviceNameUtil;
import com.pelrerex.hrbrid.util.FileUtil;
import com.pelrerex.hrbrid.util.GlobalInfo;
import com.pelrerex.hrbrid.util.JsonParser;
import com.pelrerex.hrbrid.util.LanguageUtil;
import com.pelrerex.hrbrid.util.LogUtil;
import com.pelrerex.hrbrid.util.MusicPlayerService;
import com.pelrerex.hrbrid.util.NetUtils;
import com.pelrerex.hrbrid.util.PageController;
import com.pelrerex.hrbrid.util.ProtocolManager;
import com.pelrerex.hrbrid.util.StringUtil;
import com.pelrerex.hrbrid.util.TimeUtils;
import com.pelrerex.hrbrid.util.UrlUtil;
import com.pelrerex.hrbrid.util.ZipCompress;
import com.pelrerex.sdk.core.heartbreath.domain.Analysis;
import com.pelrerex.sdk.core.heartbreath.domain.Detail;
import com.pelrerex.sdk.core.heartbreath.domain.HistoryData;
import com.pelrerex.sdk.core.heartbreath.domain.RealTimeData;
import com.pelrerex.sdk.core.heartbreath.domain.Summary;
import com.pelrerex.sdk.core.heartbreath.util.AnalysisUtil;
import com.pelrerex.sdk.core.sleepdot.domain.SleepStatus;
import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IBleScanCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IMonitorManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.ble.BleHelper;
import com.pelrerex.sdk.manager.ble.BleManager;
import com.pelrerex.sdk.util.TimeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements both the page-facing data stream and the Bluetooth-facing interface. Raw Bluetooth
 * bytes pushed through handleBleData reach the current device manager, and connect is passed on to
 * whichever ITopicBle was registered last. Output from all handlers, receivers and worker threads
 * goes through publish to the page held in webPage.
 */
public class TopicManager implements IDataStream, ITopicBle {
    private static final String TAG = TopicManager.class.getSimpleName();
    private static final String PASSWORD = "REPLACE_WITH_SIGN_SECRET";
    /**
     * Packets published with level NEED_RECEIVER, keyed by msgID, so a later packet with the same
     * msgID replaces the earlier one. An entry stays until parseAck sees a status-0 ack for that
     * msgID. Each subscribe replays every entry, and returnData2JsIfNeed filters them by the
     * subscriptions.
     */
    private static final HashMap<String, JsResponsePacket> CACHED_RESPONSE_PACKET = new HashMap<>();
    private static TopicManager instance;
    /**
     * Unbounded cached pool shared by every background handler (network, upload, download, report,
     * upgrade, analysis). Handlers that run here call publish from pool threads rather than from
     * the thread that received the request.
     */
    private static ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * Lock object for the double-checked creation of the singleton in getInstance.
     */
    private static final byte[] mLock = new byte[0];
    /**
     * In-memory store for the data/cache, data/getCache and data/deleteCache topics. Unlike
     * mDataHelper, its contents live only as long as the process, and being static it is shared
     * across every page.
     */
    private static final HashMap<String, Object> H5_CACHE_DATA = new HashMap<>();
    public static final String FILE_H5_DATA = "h5_data";
    /**
     * Session id from the push/setAlias request, kept public and static so other code can read it
     * without a TopicManager reference.
     */
    public static String sid;
    /**
     * User id from push/setAlias. It also becomes the push alias when both it and sid are
     * non-empty.
     */
    public static String userId;

    /**
     * Replaced on every connect request, on getManager, and lazily in handleBleData; the shared
     * callback is registered on each new manager. A null or disconnected manager makes the
     * device-bound topics reply -1 or -3.
     */
    private IDeviceManager deviceManager;//硬件操作者
    /**
     * Subscribed topics, checked by isNeedReturn2Js. Being a list, subscribing twice stores two
     * entries, and an exact unsubscribe removes only the first of them.
     */
    private ArrayList<String> topics = new ArrayList<>();

    private IWebPage webPage;
    /**
     * The connect request still awaiting an answer. The IBaseCallback answers it once, on
     * CONNECTED or DISCONNECT, and then clears it so later state changes do not answer it again.
     */
    private JsBasePacket connectReqPacket;
    /**
     * Device type and name from the last connect request. They are stamped on device-initiated
     * posts and history-download progress, and the name is also the key into cachedBleDevice.
     */
    private short deviceType;
    private String deviceName;
    /**
     * Router prefixes received through request/other/setMainUrl. Until that request arrives this
     * is null and isMainPageUrl returns false for every URL.
     */
    private List<String> mainPageUrls;
    /**
     * Private preferences file named FILE_H5_DATA. It backs data/put, data/get and data/delete,
     * and also holds the key_log_config flag.
     */
    private SharedPreferences mDataHelper;

    /**
     * Request codes passed to startActivityForResult and requestPermissions. onActivityResult and
     * onRequestPermissionsResult dispatch on these values, so they must stay distinct from each
     * other and from any other codes the hosting activity uses.
     */
    private static final int REQCODE_SELECT_PHOTO = 200;
    private static final int REQCODE_TAKE_PHOTO = 201;
    private static final int REQCODE_CROP_PHOTO = 202;
    private static final int REQCODE_OPEN_LOCATION_SERVICE = 203;
    private static final int REQCODE_REQUEST_PERMISSION = 204;
    private static final int REQCODE_PERMISSION_READ_WRITE = 100;
    private static final int REQCODE_PERMISSION_CAMERA = 101;
    /**
     * URI handed to the camera as EXTRA_OUTPUT. It is reused as the source URI when the taken
     * photo is cropped.
     */
    private Uri takePhotoUri;
    /**
     * Filesystem path behind the last URI built by getTargetImageUri. The take-photo result flow
     * copies or crops from it.
     */
    private String photoPath;
    /**
     * The pending imageRes/get request. returnGetImage reads its msgID for the reply and then
     * clears it, and onActivityResult ignores results while it is null.
     */
    private JsRequestPacket<GetImageReqData> getImageReqData;
    /**
     * File name of the last photo picked from the gallery. uploadFile falls back to it when the
     * upload directory does not hold exactly one file.
     */
    private String avatarFileName;
    /**
     * Response packet prepared before a permission dialog. onRequestPermissionsResult fills in the
     * real grant results and publishes it.
     */
    private JsResponsePacket requestPermissionRspPacket;
    /**
     * Action of the self-scheduled alarm broadcast. startTimeTick and cancelTimeTick build the
     * same intent from it, so the cancel matches the pending alarm.
     */
    private static String ACTION_SELF_TIME_TICK = "time_tick";
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructed
     * the singleton. Stopping music therefore runs there even when the trigger arrives on a device
     * callback thread.
     */
    private final Handler handler = new Handler();
    /**
     * Stops playback and cancels the tick alarm. It runs when the sleep-aid timer expires, or
     * earlier in smart mode when the device reports sleep; callers remove pending copies before
     * posting so it runs once.
     */
    private Runnable stopMusicTask = new Runnable() {
        @Override
        public void run() {
            MusicPlayerService musicPlayerService = MusicPlayerService.getsInstance(webPage.getContext());
            musicPlayerService.stop();
            cancelTimeTick();
        }
    };

    /**
     * Registered on the music service by every audioPlay request, and pushes each play-state
     * change to the page. getPostTopic("/audioPlay/changed") finds "/" at index 0, keeps the whole
     * string and prefixes "post", giving "post/audioPlay/changed".
     */
    private MusicPlayerService.OnStateChangedListener musicStateChangedListener = new MusicPlayerService.OnStateChangedListener() {
        @Override
        public void onStateChanged(MusicPlayerService.PlayState state) {
            MusicPlayerService musicPlayerService = MusicPlayerService.getsInstance(webPage.getContext());
            MusicStatusRspData musicRspData = new MusicStatusRspData();
            musicRspData.setState(state.getState());
            // A play before any list (or after a release) has no music yet until playMusic sets it.
            if (musicPlayerService.getMusic() != null) {
                musicRspData.setId(musicPlayerService.getMusic().getId());
                musicRspData.setAudioListID(musicPlayerService.getMusic().getAudioListID());
            }

            JsResponsePacket responsePacket = JsResponsePacket.getJsPacket(
                    TopicManager.getPostTopic("/audioPlay/changed"), musicRspData);
            publish(responsePacket);

        }
    };
    /**
     * Static flag for the native filter lifecycle. filterInit sets it and starts the filter once,
     * filterEnd clears it, and filterParse answers -3 while it is false.
     */
    private static boolean FILTER_INIT = false;
    /**
     * Configuration from the last assist/startTiming request. A smart value of 1 lets sleep
     * reports from the device stop the music before the timer does.
     */
    private SleepAidTimerReqData sleepAidConfig;

    /**
     * Single callback shared by every device manager this class creates. It turns connection
     * changes and device frames into page notifications and drives the smart sleep-aid stop.
     */
    private IBaseCallback callback = new IBaseCallback() {

        @Override
        public void onStateChanged(IDeviceManager iDeviceManager, CONNECTION_STATE connection_state) {
            LogUtil.log(TAG + " onStateChanged state:" + connection_state);
            // A pending connect request is answered with the plain response on CONNECTED or with
            // status -3 on DISCONNECT. Any other state leaves it pending for a later change.
            if (connectReqPacket != null) {
                JsResponsePacket responsePacket = null;
                if (connection_state == CONNECTION_STATE.CONNECTED) {
                    responsePacket = JsResponsePacket.getJsResponsePacket(connectReqPacket);
                } else if (connection_state == CONNECTION_STATE.DISCONNECT) {
                    responsePacket = JsResponsePacket.getJsResponsePacket(connectReqPacket, (short) -3);
                }
                if (responsePacket != null) {
                    publish(responsePacket);
                    connectReqPacket = null;
                }
            }

            //状态变化通知
            StatusRspData statusRspData = new StatusRspData((short) connection_state.getValue());
            // Sent on every state change, whether or not a connect request is pending, so pages
            // that subscribe to the status topic follow the link without asking.
            JsResponsePacket responsePacket = JsResponsePacket.getJsPacket(TopicManager.getPostTopic("/ble/deviceConnectStatusChanged"), statusRspData);
            publish(responsePacket);
        }

        @Override
        public void onResultCallback(CallbackData callbackData) {
            // A successful frame of type 1 is treated as device-initiated and forwarded as
            // post/ble/postByDevice, together with the type and name from the last connect
            // request.
            if (callbackData.isSuccess() && callbackData.getFrameType() == 1) {
                //设备反馈
                String topic = getNoticeTopic("/ble/postByDevice");
                DevicePostData postData = new DevicePostData();
                postData.setDeviceType(deviceType);
                postData.setDeviceName(deviceName);
                postData.setMessageType(callbackData.getMsgType());
                postData.setData(callbackData.getData());
                JsResponsePacket responsePacket = JsResponsePacket.getJsPacket(topic, postData);
                publish(responsePacket);

                LogUtil.log(TAG + " callback data:" + Arrays.toString(callbackData.getData()));

                //下面是跟智能助眠通知相关功能
                if (callbackData.getCallbackType() == IMonitorManager.METHOD_REALTIME_DATA) {
                    RealTimeData realTimeData = (RealTimeData) callbackData.getResult();
                    //判断是否开启智能助眠功能
                    if (sleepAidConfig != null && sleepAidConfig.getSmart() == 1) {
                        //是否已睡着状态，如果睡着 关闭音乐播放
                        if (realTimeData.getSleepFlag() == 1) {
                            handler.removeCallbacks(stopMusicTask);
                            handler.post(stopMusicTask);
                        }
                    }

                } else if (callbackData.getCallbackType() == IMonitorManager.METHOD_SLEEP_STATUS) {
                    SleepStatus sleepStatus = (SleepStatus) callbackData.getResult();
                    LogUtil.logTemp(TAG + "睡觉状态:" + (sleepStatus.getSleepStatus() == 1 ? "睡着了" : "清醒状态"));
                    //判断是否开启智能助眠功能
                    if (sleepAidConfig != null && sleepAidConfig.getSmart() == 1) {
                        //是否已睡着状态，如果睡着 关闭音乐播放
                        if (sleepStatus.getSleepStatus() == 1) {
                            handler.removeCallbacks(stopMusicTask);
                            handler.post(stopMusicTask);
                        }
                    }
                }
            }
        }
    };

    /**
     * Runs once, because getInstance builds the singleton only once. It registers the
     * Bluetooth-state, connectivity and self-tick receivers with the context of the first page and
     * opens the preferences file.
     */
    public TopicManager(Context context) {
        //注册蓝牙开关变化广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(btReceiver, intentFilter);

        //注册网络变化广播
        IntentFilter netIntentFilter = new IntentFilter();
        netIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(netReceiver, netIntentFilter);

        //注册智能助眠相关广播
        IntentFilter sleepAidIntentFilter = new IntentFilter();
        sleepAidIntentFilter.addAction(ACTION_SELF_TIME_TICK);
        context.registerReceiver(smartSleepAidReceiver, sleepAidIntentFilter);

        mDataHelper = context.getSharedPreferences(FILE_H5_DATA, Context.MODE_PRIVATE);
    }

    /**
     * Maps advertised device names to MAC addresses. ScanTask fills it during scans and clears it
     * when a scan starts, and connectDevice uses it to skip scanning for a device that was already
     * seen.
     */
    private HashMap<String, String> cachedBleDevice = new HashMap<>();

    /**
     * The first caller's page supplies the context for construction. Each call, including later
     * ones, repoints webPage to the caller's page, so the most recent caller receives all output,
     * even output from work begun for an earlier page.
     */
    public static TopicManager getInstance(IWebPage page) {
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new TopicManager(page.getContext());
                }
            }
        }
        instance.webPage = page;
        return instance;
    }

    /**
     * The instance the open page uses, or null before any page has asked for one.
     */
    public static TopicManager getInstance() {
        return instance;
    }

    @Override
    public synchronized void subscribe(String topic) {
        if (!TextUtils.isEmpty(topic)) {
            topics.add(topic);
        }
        returnCachedPacketIfNeed();
    }

    @Override
    public synchronized void unsubscribe(String topic) {
        if (TextUtils.isEmpty(topic)) {
            return;
        }
        if (topic.indexOf("*") == -1) {
            topics.remove(topic);
        } else {//通配符取消订阅：移除所有以该前缀开头的topic
            String prefix = topic.replace("*", "");
            Iterator<String> iterator = topics.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().startsWith(prefix)) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void publish(String json) {
        publish(JsonParser.parseJsResponsePacket(json));
    }

    /**
     * Caching happens before delivery and does not depend on subscriptions. A packet that needs a
     * receiver is therefore kept even when nothing is subscribed, and it is replayed on the next
     * subscribe.
     */
    public void publish(JsResponsePacket responsePacket) {
        checkPacketMsgLevel(responsePacket);
        returnData2JsIfNeed(responsePacket);
    }

    /**
     * Works on a copied list from getCachedJsResponsePacket rather than on the live map.
     */
    private void returnCachedPacketIfNeed() {
        for (JsResponsePacket responsePacket : getCachedJsResponsePacket()) {
            returnData2JsIfNeed(responsePacket);
        }
    }

    /**
     * Wraps the packet in a "publish" action, serialises it to JSON and Base64-encodes the bytes
     * of that text in the platform default charset. This mirrors how dataReceived decodes incoming
     * data.
     */
    private void returnData2JsIfNeed(JsResponsePacket responsePacket) {
        if (isNeedReturn2Js(responsePacket)) {
            JsActionPacket actionPacket = new JsActionPacket();
            actionPacket.setOper("publish");
            actionPacket.setPayload(responsePacket);
            String json = JsonParser.getJson(actionPacket);
            LogUtil.log(TAG + " returnData2Js json:" + json);
            String data = Base64Utils.encode(json.getBytes());
            webPage.returnData2Js(data);
        }
    }

    /**
     * Decodes Base64, then JSON. The payload arrives as a generic object, so it is serialised back
     * to JSON and parsed as a base packet to read its topic; the handlers later parse the same
     * JSON again into their typed request packets. A missing action or payload, or an unparseable
     * base packet, ends processing with no reply.
     */
    public void dataReceived(String data) {
        byte[] bytes = Base64Utils.decode(data);
        String json = new String(bytes);
        // Log requests are not logged here, so each JS log line is not written a second time.
        if (!json.contains("request/data/log")) {
            LogUtil.log(TAG + " dataReceived=====json:" + json);
        }
        JsActionPacket actionPacket = JsonParser.parseJsPacket(json);
        if (actionPacket == null) {
            return;
        }
        Object payload = actionPacket.getPayload();
        if (payload == null) {
            return;
        }
        String payloadJson = JsonParser.getJson(payload);
        JsBasePacket basePacket = JsonParser.parseJsRequestBasePacket(payloadJson);
        if (basePacket == null) {
            return;
        }
        String topic = basePacket.getTopic();
        if ("subscribe".equals(actionPacket.getOper())) {
            subscribe(topic);
        } else if ("unsubscribe".equals(actionPacket.getOper())) {
            unsubscribe(topic);
        } else if ("publish".equals(actionPacket.getOper())) {
            // Routes on the first topic word. Publish topics beginning with any other word are
            // dropped without a reply.
            if (topic.startsWith("ack")) {
                parseAck(payloadJson);
            } else if (topic.startsWith("post")) {
                parsePost(basePacket, payloadJson);
            } else if (topic.startsWith("request")) {
                parseRequest(basePacket, payloadJson);
            } else if (topic.startsWith("response")) {
                parseResponse(basePacket, payloadJson);
            }
        }
    }

    /**
     * Dispatches request topics by prefix, then by exact name. Some branches reply at once, others
     * reply later from the thread pool or from a device, dialog or activity callback. A few topics
     * (logConfig, agreeLicence, locationSetting, appDetail, data/share and several file topics)
     * publish no response from here.
     */
    private void parseRequest(JsBasePacket basePacket, String json) {
        String topic = basePacket.getTopic();
        LogUtil.log(TAG + "parseRequest topic" + topic);
        // Handled before the prefix chain. The chain matches nothing for this topic, so it gets
        // only the VIEW intent and no response packet.
        if (topic.equals("request/system/openThirdUrl")) {
            JsRequestPacket<JumpPageReqData> jumpPageReqDataJsRequestPacket = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<JumpPageReqData>>(){}.getType());
            JumpPageReqData reqDataTemp = jumpPageReqDataJsRequestPacket.getData();
            LogUtil.log(TAG + "reqDataTemp：" + reqDataTemp.getUrl());
            Uri uri = Uri.parse(reqDataTemp.getUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            webPage.getActivity().startActivity(intent);
        }

        // Each page topic, including unknown page subtopics, receives the plain response after the
        // navigation has been started.
        if (topic.startsWith("request/page")) {//页面操作
            JsRequestPacket jsRequestPacket = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<JumpPageReqData>>() {
            }.getType());
            if (topic.equals("request/page/jumpToPage")) {//跳转到指定页
                JumpPageReqData jumpPageReqData = (JumpPageReqData) jsRequestPacket.getData();
                String url = UrlUtil.getPageUrl(webPage.getContext(), jumpPageReqData.getType(), jumpPageReqData.getUrl(), jumpPageReqData.getRouter(), jumpPageReqData.getQuery());
                // Pages inside the app get the browser height appended with "&" and open in a new
                // in-app page. REMOTE_OUTSIDE URLs go to an external VIEW intent unchanged.
                if (jumpPageReqData.getType() != UrlType.REMOTE_OUTSIDE) {//跳转到应用内的页面
                    url += "&browsHeight=" + AppUtil.getBrowsHeight(webPage.getActivity());

                    webPage.openNewPage(url);
                } else {//外部打开
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    webPage.getActivity().startActivity(intent);
                }
            } else if (topic.equals("request/page/back")) {//返回上一页
                webPage.back();
            } else if (topic.equals("request/page/updateApp")) {//更新页面
                Intent intent = new Intent(webPage.getContext(), UpgradeActivity.class);
                webPage.getActivity().startActivity(intent);
            }
            publish(JsResponsePacket.getJsResponsePacket(basePacket));
        } else if (topic.startsWith("request/ble")) {//蓝牙执行操作
            if (topic.equals("request/ble/status")) {//蓝牙状态
                BleHelper bleHelper = BleHelper.getInstance(webPage.getContext());
                // Replies with the current adapter state through BluetoothState constants rather
                // than the raw adapter state.
                StatusRspData statusRspData = new StatusRspData(bleHelper.isBluetoothOpen() ? BluetoothState.ENABLE : BluetoothState.DISABLE);
                publish(JsResponsePacket.getJsResponsePacket(basePacket, statusRspData));
            } else if (topic.equals("request/ble/enable")) {//打开蓝牙
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The response is published immediately, before the user answers the system
                // dialog. The real outcome reaches the page later, when btReceiver posts
                // post/ble/statusChanged.
                webPage.getActivity().startActivityForResult(intent, 0x999);//开启蓝牙

                publish(JsResponsePacket.getJsResponsePacket(basePacket));
            } else if (topic.equals("request/ble/disable")) {//关闭蓝牙
                BleHelper bleHelper = BleHelper.getInstance(webPage.getContext());
                bleHelper.closeBluetooth();

                publish(JsResponsePacket.getJsResponsePacket(basePacket));
            } else if (topic.equals("request/ble/scan")) {//扫描设备
                scanDevice(basePacket, json);
            } else if (topic.equals("request/ble/connect")) {//连接设备
                connectDevice(basePacket, json);
            } else if (topic.equals("request/ble/disconnect")) {//断开连接
                disconnectDevice(basePacket);
            } else if (topic.equals("request/ble/deviceConnectStatus")) {//连接状态
                getConnectStatus(basePacket);
            } else if (topic.equals("request/ble/sendMsg")) {//发送指定指令到蓝牙设备
                sendMsg2Device(basePacket, json);
            }
        } else if (topic.startsWith("request/network")) {//网络操作
            if (topic.equals("request/network/status")) {//网络链接状态
                // The network state byte from NetUtils is widened to short and returned as the
                // status value.
                byte state = NetUtils.getNetworkState(webPage.getContext());
                publish(JsResponsePacket.getJsResponsePacket(basePacket, new StatusRspData((short) state)));
            } else if (topic.equals("request/network/data")) {//网络请求数据
                requestNetworkData(basePacket, json);
            } else if (topic.equals("request/network/updateFile")) {//上传文件
                LogUtil.log(TAG + " uploadFile------------start");
                uploadFile(basePacket, json);
            } else if (topic.equals("request/network/uploadLog")) {//上传日志
                uploadLog(basePacket,json);
            }
        } else if (topic.startsWith("request/device")) {//设备升级
            if (topic.equals("request/device/downloadUpgradePacket")) {//下载升级包
                downloadUpgradePacket(basePacket, json);
            } else if (topic.equals("request/device/upgrade")) {//升级设备
                upgradeDevice(basePacket, json);
            }
        } else if (topic.startsWith("request/data")) {//数据透传
            if (topic.equals("request/data/put")) {
                saveData(basePacket, json);
            } else if (topic.equals("request/data/get")) {
                getData(basePacket, json);
            } else if (topic.equals("request/data/delete")) {
                deleteData(basePacket, json);
            } else if (topic.equals("request/data/cache")) {
                saveCacheData(basePacket, json);
            } else if (topic.equals("request/data/getCache")) {
                getCacheData(basePacket, json);
            } else if (topic.equals("request/data/deleteCache")) {
                deleteCacheData(basePacket, json);
            } else if (topic.equals("request/data/share")) {
            } else if (topic.equals("request/data/verify/login")) {//  登陆数据校验
                JsRequestPacket jsRequestPacket = JsonParser.parseJsRequstPacket(json, new
                        TypeToken<JsRequestPacket<LoginVerifyReqData>>() {
                        }.getType());
                LoginVerifyReqData loginVerifyReqData = (LoginVerifyReqData) jsRequestPacket.getData();
                long time = System.currentTimeMillis();
                final String timeString = StringUtil.base64(String.valueOf(time));//  时间
                // The signature is the MD5 of the secret, the payload, the millisecond time and
                // the secret, concatenated. For payload "abc" and time 123, the hashed text is the
                // secret followed by "abc123" and the secret. The time is also returned
                // Base64-encoded, so the same text can be rebuilt from the reply.
                String qianMing = PASSWORD + loginVerifyReqData.getData() + time + PASSWORD;
                final String signature = StringUtil.md5(qianMing);//  签名

                LoginVerifyRspData loginVerifyRspData = new LoginVerifyRspData();
                loginVerifyRspData.setS_MNJZI(timeString);
                loginVerifyRspData.setS_QJXIQ(signature);
                publish(JsResponsePacket.getJsResponsePacket(basePacket,
                        loginVerifyRspData));

            } else if (topic.equals("request/data/verify/securityCode")) {//  安全码加密数据
                JsRequestPacket jsRequestPacket = JsonParser.parseJsRequstPacket(json,
                        new
                                TypeToken<JsRequestPacket<SecurityCodeReqData>>() {
                                }
                                        .getType());
                SecurityCodeReqData securityCodeReqData = (SecurityCodeReqData)
                        jsRequestPacket.getData();

                long time = System.currentTimeMillis();
                final String timeString = StringUtil.base64(String.valueOf(time));//  时间
                // Uses the same signature scheme as the login check, and also returns the Base64
                // form of the submitted code.
                String qianMing = PASSWORD + securityCodeReqData.getData() + time + PASSWORD;
                final String signature = StringUtil.md5(qianMing);//  签名
                final String codeBase64 = StringUtil.base64(securityCodeReqData.getData());
                SecurityCodeRspData securityCodeRspData = new SecurityCodeRspData();
                securityCodeRspData.setS_MNJZI(timeString);

                securityCodeRspData.setS_QJXIQ(signature);
                securityCodeRspData.setS_CTXOQ(codeBase64);
                publish(JsResponsePacket.getJsResponsePacket(basePacket, securityCodeRspData));

            } else if (topic.equals("request/data/log")) {//js日志
                JsRequestPacket jsRequestPacket = JsonParser.parseJsRequstPacket(json,
                        new TypeToken<JsRequestPacket<LogReqData>>() {
                        }.getType());
                LogReqData logReqData = (LogReqData) jsRequestPacket.getData();
                String msg = logReqData.getData();
                String level = logReqData.getLevel();
                String tag = logReqData.getModule();
                // Hands level, module and message to the JS log store, then acknowledges.
                LogUtil.saveJsLog(webPage.getContext(), level, tag, msg);
                publish(JsResponsePacket.getJsResponsePacket(basePacket));
            } else if (topic.equals("request/data/logConfig")) {//log配置
                JsRequestPacket jsRequestPacket = JsonParser.parseJsRequstPacket(json,
                        new TypeToken<JsRequestPacket<LogConfigReqData>>() {
                        }.getType());
                LogConfigReqData logConfigReqData = (LogConfigReqData) jsRequestPacket.getData();
                String levels = logConfigReqData.getLevels();
                // Stores the text "true" only when levels is exactly "true", and "false" for any
                // other value. commit writes synchronously. This topic sends no response.
                mDataHelper.edit().putString("key_log_config", "" + levels.equals("true"))
                        .commit();
            } else if (topic.equals("request/data/history/download")) {//下载历史报表
                downloadReport(basePacket, json);
            } else if (topic.equals("request/data/history/analysisHistoryReport")) {//分析历史报表
                analysisReport(basePacket, json);
            } else if (topic.equals("request/data/history/saveHistoryReport")) {//保存分析报告
                saveReport(basePacket, json);
            } else if (topic.equals("request/data/history/getAnalysisReport")) {//获取分析报告
                getReport(basePacket, json);
            } else if (topic.equals("request/data/history/lastDataTime")) {//获取最新分析报告
                getLastReportTime(basePacket, json);
            } else if (topic.equals("request/data/realtime/filterInit")) {//绑定数据处理服务
                filterInit(basePacket, json);
            } else if (topic.equals("request/data/realtime/filterParse")) {//计算原始数据
                filterParse(basePacket, json);
            } else if (topic.equals("request/data/realtime/filterEnd")) {//销毁数据处理服务
                filterEnd(basePacket, json);
            }
        } else if (topic.startsWith("request/file")) {//文件操作
            if (topic.equals("request/file/exist")) {//文件检查
                checkFile(basePacket, json);
            } else if (topic.equals("request/file/save")) {//文件保存
            } else if (topic.equals("request/file/delete")) {//文件删除
            } else if (topic.equals("request/file/move")) {//文件移动
                moveFile(basePacket, json);
            } else if (topic.equals("request/file/download")) {//文件下载
                downLoadFile(basePacket, json);
            } else if (topic.equals("request/file/downloadInfo")) {//文件下载信息
            }
        } else if (topic.startsWith("request/audioPlay")) {//音乐播放
            // Every audioPlay request adds the state listener again before it is handled, so state
            // changes start flowing even if the page first asks only for info.
            MusicPlayerService musicPlayerService = MusicPlayerService.getsInstance(webPage.getContext());
            musicPlayerService.addStateChangedListener(musicStateChangedListener);
            if (topic.equals("request/audioPlay/info")) {//播放音乐信息
                // With no current track, an empty Music object is returned so the page still
                // receives the play state.
                Music music = musicPlayerService.getMusic();
                if (music == null) {
                    music = new Music();
                }
                music.setState(musicPlayerService.getPlayState().getState());
                publish(JsResponsePacket.getJsResponsePacket(basePacket, music));
            } else if (topic.equals("request/audioPlay/updateAudioPlayEnvironment")) {//更新播放数据
                updateMusicContext(musicPlayerService, json);
                publish(JsResponsePacket.getJsResponsePacket(basePacket));
            } else if (topic.equals("request/audioPlay/mode")) {//播放模式
                setMusicMode(musicPlayerService, json);
                publish(JsResponsePacket.getJsResponsePacket(basePacket));
            } else if (topic.equals("request/audioPlay/setVolume")) {//设置音量
                JsRequestPacket<VolumeReqData> packet = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<VolumeReqData>>() {}.getType());
                int volume = packet.getData().getVolume();
                // Maps the page's 0 to 100 scale onto the player's 0.0 to 1.0, for example 35
                // becomes 0.35.
                float v = volume / 100.0f;
                LogUtil.log(TAG + " setVolume:" + volume + ",v:" + v);
                musicPlayerService.setVolume(v);
                publish(JsResponsePacket.getJsResponsePacket(basePacket));
            } else if (topic.equals("request/audioPlay/play")) {//播放
                playMusic(musicPlayerService, json);
                publish(JsResponsePacket.getJsResponsePacket(basePacket));
            } else if (topic.equals("request/audioPlay/pause")) {//暂停
                musicPlayerService.pause();
                // The state is copied onto the stored Music object, so a later audioPlay/info
                // reflects the pause.
                Music music = musicPlayerService.getMusic();
                if (music != null) {
                    music.setState(musicPlayerService.getPlayState().getState());
                }
                publish(JsResponsePacket.getJsResponsePacket(basePacket));
            } else if (topic.equals("request/audioPlay/stop")) {//停止
                musicPlayerService.stop();
                publish(JsResponsePacket.getJsResponsePacket(basePacket));
            } else if (topic.equals("request/audioPlay/playPrevious")) {//上一首
                playPre(musicPlayerService, json);
                publish(JsResponsePacket.getJsResponsePacket(basePacket));
            } else if (topic.equals("request/audioPlay/playNext")) {//下一首
                playNext(musicPlayerService, json);
                publish(JsResponsePacket.getJsResponsePacket(basePacket));
            }
        } else if (topic.startsWith("request/push")) {//消息推送
            if (topic.equals("request/push/enable")) {//是否允许推送
                // Reports whether notifications are enabled for the app as enable 1 or 0.
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(webPage.getContext());
                boolean isEnabled = notificationManagerCompat.areNotificationsEnabled();
                StatusRspData data = new StatusRspData();
                data.setEnable((byte) (isEnabled ? 1 : 0));

                JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(basePacket, data);
                publish(responsePacket);
            } else if (topic.equals("request/push/addLocal")) {//添加本地推送
                JsRequestPacket<PushMessageReqData> reqPacket = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<PushMessageReqData>>(){}.getType());
                PushMessageReqData reqData = reqPacket.getData();
                // Stores the local message and then starts AppService; removeAllLocal clears the
                // store and stops the same service.
                PushDao.getInstance(webPage.getContext()).addMessage(reqData.getTitle(), reqData.getMessage(), reqData.getAction(), reqData.getTimestamp());
                Intent intent = new Intent(webPage.getContext(), AppService.class);
                webPage.getContext().startService(intent);
                publish(JsResponsePacket.getJsResponsePacket(basePacket));
            } else if (topic.equals("request/push/removeAllLocal")) {//移除所有本地推送
                PushDao.getInstance(webPage.getContext()).clearMessage();
                Intent intent = new Intent(webPage.getContext(), AppService.class);
                webPage.getContext().stopService(intent);
                publish(JsResponsePacket.getJsResponsePacket(basePacket));
            } else if (topic.equals("request/push/setAlias")) {// set userId
                JsRequestPacket<SetJpushAlias> reqPacket = JsonParser.parseJsRequstPacket
                        (json, new TypeToken<JsRequestPacket<SetJpushAlias>>() {
                        }.getType());
                SetJpushAlias aliasData = reqPacket.getData();
                // Both statics are overwritten before validation, so a request with an empty value
                // still replaces the previous id. An empty userId or sid is answered with -3 and
                // no push calls are made.
                userId = aliasData.getUserId();
                sid = aliasData.getSid();
                LogUtil.log(TAG + "jpush set alias 当前用户userId:" + userId);

                if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(sid)) {
                    //推送不成功 sid或者userid 异常
                    publish(JsResponsePacket.getJsResponsePacket(basePacket, (short) -3));
                    return;
                }else {
                    String languageAssign = LanguageUtil.languageAssign;
                    // The push tag is the current language with hyphens turned into underscores,
                    // for example "en-US" becomes "en_US". Tags and alias are both set with
                    // sequence 0.
                    String languageTag = languageAssign.replace("-", "_");
                    HashSet<String> tags = new HashSet<>();
                    tags.add(languageTag);
                    JPushInterface.setTags(webPage.getContext(), 0, tags);
                    JPushInterface.setAlias(webPage.getContext(), 0, userId);
                    JsResponsePacket result = JsResponsePacket.getJsResponsePacket(basePacket,
                            (short) 0);
                    publish(result);
                }
            }

        } else if (topic.startsWith("request/assist")) {//智能助眠
            if (topic.equals("request/assist/startTiming")) {//开始计时
                JsRequestPacket<SleepAidTimerReqData> timerReqDataJsRequestPacket = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<SleepAidTimerReqData>>() {}.getType());
                // A missing config is answered with -5. Otherwise its time is taken as seconds:
                // 1800 schedules stopMusicTask 1,800,000 ms later, replacing any pending stop.
                // Smart mode also starts the tick alarm.
                sleepAidConfig = timerReqDataJsRequestPacket.getData();
                if (sleepAidConfig == null) {
                    publish(JsResponsePacket.getJsResponsePacket(basePacket, (short) -5));
                    return;
                }
                //定时关闭音乐播放
                int time = sleepAidConfig.getTime();
                handler.removeCallbacks(stopMusicTask);
                handler.postDelayed(stopMusicTask, time * 1000);
                if (sleepAidConfig != null && sleepAidConfig.getSmart() == 1) {
                    startTimeTick();
                }
                publish(JsResponsePacket.getJsResponsePacket(basePacket));

            } else if (topic.equals("request/assist/stopTiming")) {//关闭计时
                //取消关闭音乐播放任务
                cancelTimeTick();
                handler.removeCallbacks(stopMusicTask);
                publish(JsResponsePacket.getJsResponsePacket(basePacket));
            }
        } else if (topic.startsWith("request/other")) {//其他操作
            if (topic.equals("request/other/timeMode")) {//时间模式
                boolean is24Format = TimeUtils.is24HourMode(webPage.getContext());
                TimeModeRspData timeModeRspData = new TimeModeRspData();
                // Mode 1 means the system uses 24-hour time, 0 means 12-hour.
                timeModeRspData.setMode((byte) (is24Format ? 1 : 0));
                publish(JsResponsePacket.getJsResponsePacket(basePacket, timeModeRspData));
            } else if (topic.equals("request/other/getUUID")) {//获取DeviceId
                String deviceId = AppUtil.getUUID(webPage.getContext());
                UUIDRspData uuidRspData = new UUIDRspData();
                uuidRspData.setUUID(deviceId);
                publish(JsResponsePacket.getJsResponsePacket(basePacket, uuidRspData));
            } else if (topic.equals("request/other/setMainUrl")) {//设置主页面url
                JsRequestPacket<SetMainUrlReqData> packet = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<SetMainUrlReqData>>() {}.getType());
                SetMainUrlReqData reqData = packet.getData();
                setMainPageUrls(reqData.getUrls());

                publish(JsResponsePacket.getJsResponsePacket(basePacket, (short) 0));
            } else if (topic.equals("request/other/openSystemSettingAboutPage")) {//跳转系统设置页面
                // Below Android O, the app's notification settings page is opened with the package
                // name and uid extras. From O on, the general settings screen is opened instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS); //跳转到应用通知设置界面
                    intent.putExtra("app_package", webPage.getActivity().getPackageName());
                    intent.putExtra("app_uid", webPage.getActivity().getApplicationInfo().uid);
                    webPage.getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    webPage.getActivity().startActivity(intent);
                }

                publish(JsResponsePacket.getJsResponsePacket(basePacket, (String) null));
            } else if (topic.equals("request/other/analyzeOriginData")) {//生理数据算法解析
                // Runs on the pool. Each sample is filtered on its own as a one-element array with
                // state 0; element 0 of the result is breath and element 1 is heartbeat. The
                // output has one waveform entry per input sample, in the same order.
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        JsRequestPacket<AnalysisOriginalDataReqData> requestPacket = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<AnalysisOriginalDataReqData>>() {
                        }.getType());
                        AnalysisOriginalDataReqData reqData = requestPacket.getData();
                        LogUtil.log(TAG + " analysis original data reqData:" + reqData);
                        int sampleNum = reqData.getDataList().length;
                        AnalysisOriginalDataRspData rspData = new AnalysisOriginalDataRspData();
                        AnalysisOriginalDataRspData.WaveformData[] dataList = new AnalysisOriginalDataRspData.WaveformData[sampleNum];
                        for (int i = 0; i < sampleNum; i++) {
                            AnalysisOriginalDataReqData.OriginalData originalData = reqData.getDataList()[i];
                            AnalysisOriginalDataRspData.WaveformData waveformData = new AnalysisOriginalDataRspData.WaveformData();
                            float[] rates = AlgorithmUtils.filterParse(new int[]{originalData.getOriginData()}, 0);
                            waveformData.setBreath(rates[0]);
                            waveformData.setHeartbeat(rates[1]);
                            dataList[i] = waveformData;
                        }
                        rspData.setDataList(dataList);
                        JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(basePacket, rspData);
                        publish(responsePacket);

                    }
                });
            } else if (topic.equals("request/other/checkAppVersion")) {//检查应用版本是否有更新
                // Status 1 when the stored version info reports a newer app version, 0 otherwise.
                int status = GlobalInfo.appVerInfo.hasNewVersion() ? 1 : 0;
                StatusNewVersionRspData rspData = new StatusNewVersionRspData(status);
                publish(JsResponsePacket.getJsResponsePacket(basePacket, rspData));
            } else if (topic.equals("request/other/openSystemBleSetting")) {//打开系统蓝牙设置
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A failure to open the settings screen is only printed, and the page still gets a
                // response with null data.
                try {
                    webPage.getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                publish(JsResponsePacket.getJsResponsePacket(basePacket, (String) null));
            } else if (topic.equals("request/other/exitApp")) {//关闭应用
                // Closes every tracked page, then acknowledges.
                PageController.getInstance().closeAllPage();
                publish(JsResponsePacket.getJsResponsePacket(basePacket));
            } else if (topic.equals("request/other/agreeLicence")) {//同意协议
                webPage.agreeLicence();
            } else if (topic.equals("request/other/locationSetting")) {// 系统定位开关
                Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The settings screen opens only when some activity resolves the intent. The early
                // return skips any response; the outcome comes back to the activity under
                // REQCODE_OPEN_LOCATION_SERVICE.
                if (locationIntent.resolveActivity(webPage.getActivity().getPackageManager()) != null) {
                    webPage.getActivity().startActivityForResult(locationIntent, REQCODE_OPEN_LOCATION_SERVICE);
                }
                return;
            } else if (topic.equals("request/other/appDetail")) {//查看应用详情
                // Opens the system details screen for this package in a new task. No response is
                // published.
                Intent intent = new Intent(Settings
                        .ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri
                        .fromParts("package", webPage.getContext()
                                .getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                webPage.getContext().startActivity(intent);
            }
        } else if (topic.startsWith("request/imageRes")) {//普通权限(相册) 授权判断
            if (topic.equals("request/imageRes/permission")) {//相册权限
                JsRequestPacket packet = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<QueryPermissionReqData>>() {}.getType());
                QueryPermissionReqData permissionReqData = (QueryPermissionReqData) packet.getData();
                int type = permissionReqData.getType();
                QueryPermissionRspData rspData = new QueryPermissionRspData();
                // Answers permission 1 whatever type was asked for.
                rspData.setPermission((byte) 1);
                publish(JsResponsePacket.getJsResponsePacket(basePacket, rspData));
            } else if (topic.equals("request/imageRes/get")) {//图片选择功能和拍照功能
                // Stores the request as the pending image job. A request without data, or no
                // mounted storage, is answered with status -5 before getImage runs.
                getImageReqData = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<GetImageReqData>>() {}.getType());
                if (getImageReqData == null || getImageReqData.getData() == null || !AppUtil.hasSdcard()) {
                    returnGetImage((short) -5, (short) 0);
                    return;
                }
                getImage();
            }
        } else if (topic.equals("request/system/getVolume")) {//获取系统音量
            MusicPlayerService musicPlayerService = MusicPlayerService.getsInstance(webPage.getContext());
            // Replies with the current volume, then registers a volume receiver and listener that
            // push post/system/volumeChanged. Each call registers them again.
            int volume = musicPlayerService.getCurrentMusicVolume();
            VolumeRspData volumeRspData = new VolumeRspData();
            volumeRspData.setVolume(volume);
            publish(JsResponsePacket.getJsResponsePacket(basePacket, volumeRspData));

            musicPlayerService.registerVolumeChangeReceiver();
            musicPlayerService.setVolumeChangeListener(new MusicPlayerService.VolumeChangeListener() {
                @Override
                public void onVolumeChanged(int volume) {
                    LogUtil.e(TAG, "---registerVolumeChangeReceiver---:" + volume);
                    VolumeRspData volumeRspData = new VolumeRspData();
                    volumeRspData.setVolume(volume);
                    JsResponsePacket responsePacket = JsResponsePacket.getJsPacket(getPostTopic("/system/volumeChanged"), volumeRspData);
                    publish(responsePacket);
                }
            });
        } else if (topic.equals("request/system/requestBlePermission")) {//申请蓝牙权限(高版本)
            List<String> permissions = new ArrayList<>();
            // Android S and later need the three runtime Bluetooth permissions; older versions
            // need fine location, which they require for scanning.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permissions.add(Manifest.permission.BLUETOOTH_SCAN);
                permissions.add(Manifest.permission.BLUETOOTH_ADVERTISE);
                permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            } else {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            List<String> unauthorizedPermissions = new ArrayList<>();
            int status;
            for (int i = 0; i < permissions.size(); i++) {
                status = ContextCompat.checkSelfPermission(webPage.getContext(), permissions
                        .get(i));
                // The rationale flag is only logged and does not change the flow.
                boolean showRequest = ActivityCompat.shouldShowRequestPermissionRationale
                        (webPage
                                .getActivity(), permissions.get(i));
                LogUtil.log(TAG + " request ble permission:" + permissions.get(i) + ",status:" +
                        status + ",show:" + showRequest);
                if (status != PackageManager.PERMISSION_GRANTED) {
                    unauthorizedPermissions.add(permissions.get(i));
                }
            }

            LogUtil.log(TAG + " request ble permission unauthorizedPermissions:" + unauthorizedPermissions);
            requestPermissionRspPacket = JsResponsePacket.getJsResponsePacket(basePacket);
            // Missing permissions lead to an explanation dialog, and the answer is published from
            // onRequestPermissionsResult. Cancelling the dialog publishes nothing. The location
            // wording is used unless fine location is absent from the missing list, which is the
            // case on S and later.
            if (unauthorizedPermissions.size() > 0) {
                String title = webPage.getContext().getString(R.string.permission_intro);
                String content = webPage.getContext().getString(R.string.permission_desc_position);
                if (!unauthorizedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    title = webPage.getContext().getString(R.string.permission_ble);
                    content = webPage.getContext().getString(R.string.permission_ble_desc);
                }
                showPermissionTips(title, content, new PermissionTipsCallback() {
                    @Override
                    public void onConfirm() {
                        String[] arr = new String[unauthorizedPermissions.size()];
                        unauthorizedPermissions.toArray(arr);
                        ActivityCompat.requestPermissions(webPage.getActivity(), arr,
                                REQCODE_REQUEST_PERMISSION);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                // When everything is already granted, the reply is built locally with
                // PERMISSION_GRANTED for each requested permission, in the same shape the dialog
                // path returns.
                String[] permissionArr = new String[permissions.size()];
                permissions.toArray(permissionArr);
                int[] results = new int[permissions.size()];
                for (int i = 0; i < results.length; i++) {
                    results[i] = PackageManager.PERMISSION_GRANTED;
                }
                RequestPermissionRspData responseData = new RequestPermissionRspData();
                responseData.setPermissions(permissionArr);
                responseData.setGrantResults(results);

                requestPermissionRspPacket.setData(responseData);
                publish(requestPermissionRspPacket);
            }
        } else if (topic.equals("request/system/requestLocationPermission")) {//申请定位权限
            List<String> permissions = new ArrayList<>();
            // Same flow as the Bluetooth request, but only fine location is ever requested.
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);

            List<String> unauthorizedPermissions = new ArrayList<>();
            int status;
            for (int i = 0; i < permissions.size(); i++) {
                status = ContextCompat.checkSelfPermission(webPage.getContext(), permissions
                        .get(i));
                LogUtil.log(TAG + " request location permission:" + permissions.get(i) + ",status:" + status);
                if (status != PackageManager.PERMISSION_GRANTED) {
                    unauthorizedPermissions.add(permissions.get(i));
                }
            }

            LogUtil.log(TAG + " request location permission unauthorizedPermissions:" + unauthorizedPermissions);
            requestPermissionRspPacket = JsResponsePacket.getJsResponsePacket(basePacket);
            if (unauthorizedPermissions.size() > 0) {//应用权限介绍
                String title = webPage.getContext().getString(R.string.permission_intro);
                String content = webPage.getContext().getString(R.string.permission_desc_position1);

                showPermissionTips(title, content, new PermissionTipsCallback() {
                    @Override
                    public void onConfirm() {
                        String[] arr = new String[unauthorizedPermissions.size()];
                        unauthorizedPermissions.toArray(arr);
                        ActivityCompat.requestPermissions(webPage.getActivity(), arr, REQCODE_REQUEST_PERMISSION);

                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                String[] permissionArr = new String[permissions.size()];
                permissions.toArray(permissionArr);
                int[] results = new int[permissions.size()];
                for (int i = 0; i < results.length; i++) {
                    results[i] = PackageManager.PERMISSION_GRANTED;
                }
                RequestPermissionRspData responseData = new RequestPermissionRspData();
                responseData.setPermissions(permissionArr);
                responseData.setGrantResults(results);

                requestPermissionRspPacket.setData(responseData);
                publish(requestPermissionRspPacket);
            }
        } else if (topic.equals("request/system/requestApiLevel")) {//当前系统版本号
            ApiLevelRspData rspData = new ApiLevelRspData();
            rspData.setApiLevel(Build.VERSION.SDK_INT);
            publish(JsResponsePacket.getJsResponsePacket(basePacket, rspData));
        } else if (topic.equals("request/system/requestPermissionStatus")) {//当前权限的状态
            JsRequestPacket packet = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<CheckPermissionStatusReqData>>() {}.getType());
            CheckPermissionStatusReqData permissionReqData = (CheckPermissionStatusReqData) packet.getData();
            // Each result is the raw checkSelfPermission value, PERMISSION_GRANTED (0) or
            // PERMISSION_DENIED (-1), in the order the page listed the permissions.
            int cnt = permissionReqData.getPermissions().size();

            String[] permissions = new String[cnt];
            int[] results = new int[cnt];
            for (int i = 0; i < cnt; i++) {
                permissions[i] = permissionReqData.getPermissions().get(i);
                results[i] = ContextCompat.checkSelfPermission(webPage.getContext(), permissions[i]);
            }
            CheckPermissionStatusRspData rspData = new CheckPermissionStatusRspData();
            rspData.setPermissions(permissions);
            rspData.setGrantResults(results);
            publish(JsResponsePacket.getJsResponsePacket(basePacket, rspData));
        } else if (topic.equals("request/location/status")) {//获取地理位置状态
            String providers = null;
            boolean isLocation = false;
            // From KitKat on, the secure LOCATION_MODE setting decides whether location is on, and
            // a missing setting leaves it off. Earlier versions treat a non-empty
            // allowed-providers list as on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    int locationMode = Settings.Secure.getInt(webPage.getActivity()
                            .getContentResolver(), Settings.Secure.LOCATION_MODE);
                    isLocation = locationMode != Settings.Secure.LOCATION_MODE_OFF;
                    LogUtil.log(TAG + " locationMode:" + locationMode + ",open:" + isLocation);
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                providers = Settings.Secure.getString(webPage.getActivity().getContentResolver(),
                        Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                isLocation = !(TextUtils.isEmpty(providers));
                LogUtil.log(TAG + " providers:" + providers + ",open:" + isLocation);
            }

            int state = 0;
            //判断手机是否有权限
            boolean have = true;
            // have can turn false only when location is on, so the combination of location off and
            // no permission cannot occur and state is never left at 0. Location off gives 1
            // without any permission check.
            if (isLocation) {
                if (ContextCompat.checkSelfPermission(webPage.getActivity(), Manifest
                        .permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    have = false;
                }
            }
            //1:定位未开启 2:定位已开启但无权限 3:定位已开启且有权限
            if (!isLocation && have) {
                state = 1;
            } else if (isLocation && have) {
                state = 3;
            } else if (isLocation && !have) {
                state = 2;
            }

            StatusRspData statusRspData = new StatusRspData();
            statusRspData.setEnable((byte) state);
            publish(JsResponsePacket.getJsResponsePacket(basePacket, statusRspData));
        }


    }

    /**
     * Mode 1 sets repeat play, and any other mode turns it off.
     */
    private void setMusicMode(MusicPlayerService musicPlayerService, String json) {
        JsRequestPacket<MusicModeReqData> requestPacket = JsonParser.parseJsRequstPacket(json,
                new TypeToken<JsRequestPacket<MusicModeReqData>>() {
                }.getType());
        MusicModeReqData reqData = requestPacket.getData();
        boolean isRepeat = reqData.getMode() == 1;
        musicPlayerService.setPlayMode(isRepeat);
    }

    private void setMainPageUrls(List<String> mainPageUrls) {
        LogUtil.log(TAG + " setMainPageUrls:" + mainPageUrls);
        this.mainPageUrls = mainPageUrls;
    }

    /**
     * Compares the router part of the URL with each stored prefix. "x#/home/tab?a=1" gives router
     * "home/tab", which matches prefix "home"; because this is a prefix test, "home" would also
     * match "homeDetail".
     */
    public boolean isMainPageUrl(String url) {
        if (mainPageUrls == null || url == null) {
            return false;
        }

        String router = getRouter(url);
        LogUtil.log(TAG + " isMainPageUrl router:" + router + ",mainPageUrls:" + mainPageUrls);
        for (String mainUrl : mainPageUrls) {
            if (router.startsWith(mainUrl)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The router is the text after the first "#/" up to the last "?" that follows it. For
     * "a#/b/c?d=1", start is 1 and end is 6, so the result is "b/c". No "#/", or "#/" at index 0,
     * gives an empty string, and a "?" before the hash is ignored.
     */
    private String getRouter(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        int start = url.indexOf("#/");
        if (start <= 0) {
            return "";
        }

        int end = url.lastIndexOf("?");
        if (end <= start) {
            end = url.length();
        }

        return url.substring(start + 2, end);
    }

    /**
     * Type 0 picks from the gallery and type 1 takes a photo. Any other type does nothing, and the
     * pending request stays set.
     */
    private void getImage() {
        int type = getImageReqData.getData().getType();
        switch (type) {
            case 0://选择照片
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    selectPhoto();
                } else {
                    if (checkReadWritePermission()) {
                        LogUtil.log(TAG + " getImage select photo----------");
                        selectPhoto();
                    } else {
                        ActivityCompat.requestPermissions(webPage.getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQCODE_PERMISSION_READ_WRITE);
                    }
                }
                break;
            case 1://拍照
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    takePhoto();
                } else {
                    String packageName = webPage.getContext().getPackageName();

                    // For the camera, the photo is taken at once when access is granted. Otherwise
                    // a missing camera permission goes through the explanation dialog, and a
                    // granted result re-enters getImage from onRequestPermissionsResult.
                    if (checkCameraPermission() && checkReadWritePermission()) {
                        LogUtil.log(TAG + " getImage take photo----------" + packageName);
                        takePhoto();
                        return;
                    }
                    if (!checkCameraPermission()) {
                        String title = webPage.getContext().getString(R.string.permission_camera);
                        String content = webPage.getContext().getString(R.string.permission_desc_camera);

                        showPermissionTips(title, content, new PermissionTipsCallback() {
                            @Override
                            public void onConfirm() {
                                ActivityCompat.requestPermissions(webPage.getActivity(), new String[]{Manifest.permission.CAMERA}, REQCODE_PERMISSION_CAMERA);//获取授权
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                    if (!checkReadWritePermission()) {
                        ActivityCompat.requestPermissions(webPage.getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQCODE_PERMISSION_READ_WRITE);
                    }
                }
                break;
            default:
                break;
        }
    }

    private boolean checkCameraPermission() {
        return ContextCompat.checkSelfPermission(webPage.getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkReadWritePermission() {
        return true;
    }

    /**
     * Gallery pick for any image type. The result returns under REQCODE_SELECT_PHOTO; from Android
     * N the URI grant flags are added.
     */
    private void selectPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent
                    .FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setType("image/*");
        webPage.getActivity().startActivityForResult(intent, REQCODE_SELECT_PHOTO);
    }

    /**
     * The output URI is built and stored before launch, so the result handler knows where the
     * camera wrote the file.
     */
    private void takePhoto() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoUri = getTargetImageUri(true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri);
        webPage.getActivity().startActivityForResult(intent, REQCODE_TAKE_PHOTO);
    }

    /**
     * With isSave true the file name is the current millisecond time plus ".jpg"; otherwise it is
     * the requested path. Both resolve under the custom directory for the requested root type. As
     * a side effect, photoPath is updated to the resulting file path.
     */
    private Uri getTargetImageUri(boolean isSave) {
        File dir = FileUtil.getCustomDir(getImageReqData.getData().getRootPathType());
        String fileName;
        String path = getImageReqData.getData().getPath();
        if (isSave) {
            fileName = System.currentTimeMillis() + ".jpg";
        } else {
            fileName = path;
        }

        File file = new File(dir,fileName);
        photoPath = file.getPath();

        Uri imageUri;
        // On Android N and later, a saved file is shared as a FileProvider content URI under the
        // authority package name plus ".fileprovider", because the camera app writes to it. All
        // other cases use a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isSave) {
            imageUri = FileProvider.getUriForFile(webPage.getContext(), webPage.getContext()
                    .getPackageName() + ".fileprovider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        LogUtil.log(TAG + " getTargetImageUri imageUri:" + imageUri);
        return imageUri;
    }

    /**
     * Completes the image flows. Gallery and camera results end either in returnGetImage or in
     * cropImage, and the crop result returns here under REQCODE_CROP_PHOTO to send the final
     * status. Results arriving with no pending request are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.log(TAG + " onActivityResult requestCode:" + requestCode + ",resultCode:" + resultCode + ",data:" + data);
        if (requestCode == REQCODE_SELECT_PHOTO && getImageReqData != null) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                LogUtil.log(TAG + " onActivityResult select photo----------uri:" + uri);
                String path = null;
                // Resolves the picked URI to a file path. A media document id such as "image:42"
                // becomes the selection "_id=42" on external images; a downloads document id is
                // parsed as a number and appended to the public downloads URI; other content URIs
                // are queried directly; and file URIs give their path as is.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (DocumentsContract.isDocumentUri(webPage.getContext(), uri)) {
                        String docId = DocumentsContract.getDocumentId(uri);
                        if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                            String id = docId.split(":")[1];
                            String selection = MediaStore.Images.Media._ID + "=" + id;
                            path = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    selection);
                        } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                            Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                            path = getImagePath(contentUri, null);
                        }
                    } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                        path = getImagePath(uri, null);
                    } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                        path = uri.getPath();
                    }
                } else {
                    path = getImagePath(uri, null);
                }

                // The destination is the requested path under the custom root. A destination whose
                // canonical path falls outside that root (for example "../x.jpg") is answered with
                // state 0 and nothing is written. Editing 1 crops; otherwise the file is copied
                // and state 1 means the copy succeeded.
                if (path != null) {
                    avatarFileName = path.substring(path.lastIndexOf("/") + 1);
                    File customDir = FileUtil.getCustomDir(getImageReqData.getData().getRootPathType());
                    File destinationFile = new File(customDir, getImageReqData.getData().getPath());
                    if (!isInsideDir(customDir, destinationFile)) {
                        returnGetImage((short) 0, (short) 0);
                    } else if (getImageReqData.getData().getEditing() == 1) {//裁剪
                        cropImage(path, destinationFile.getPath(), uri);
                    } else {//不裁剪  直接拷贝图片
                        boolean copied = FileUtil.copyFile(path, destinationFile);
                        returnGetImage((short) 0, copied ? (short) 1 : (short) 0);
                    }
                } else {
                    returnGetImage((short) 0, (short) 0);
                }
            } else {
                returnGetImage((short) 0, (short) 0);
            }

        } else if (requestCode == REQCODE_TAKE_PHOTO && getImageReqData != null) {
            if (resultCode == Activity.RESULT_OK) {
                // Cropping starts from the path the camera wrote, with the same rule that the
                // destination must resolve inside the custom root.
                if (getImageReqData.getData().getEditing() == 1) {//裁剪
                    String orgPath = photoPath;
                    LogUtil.log(TAG + " take photo uri:" + takePhotoUri + ",orgPath:" + orgPath);
                    File customDir = FileUtil.getCustomDir(getImageReqData.getData().getRootPathType());
                    String customRelativePath = getImageReqData.getData().getPath();
                    File destFile = new File(customDir, customRelativePath);
                    if (isInsideDir(customDir, destFile)) {
                        cropImage(orgPath, destFile.getPath(), takePhotoUri);
                    } else {
                        returnGetImage((short) 0, (short) 0);
                    }
                } else {//不裁剪  直接拷贝图片
                    File customDir = FileUtil.getCustomDir(getImageReqData.getData().getRootPathType());
                    File destFile = new File(customDir, getImageReqData.getData().getPath());
                    // The copy runs only when the destination lies inside the root, and
                    // short-circuit evaluation skips it otherwise.
                    boolean copied = isInsideDir(customDir, destFile) && FileUtil.copyFile(photoPath, destFile);
                    returnGetImage((short) 0, copied ? (short) 1 : (short) 0);
                }
            } else {
                returnGetImage((short) 0, (short) 0);
            }
        } else if (requestCode == REQCODE_CROP_PHOTO && getImageReqData != null) {
            // The crop activity writes the output itself, so RESULT_OK alone marks success.
            if (resultCode == Activity.RESULT_OK) {
                returnGetImage((short) 0, (short) 1);
            } else {
                returnGetImage((short) 0, (short) 0);
            }
        }
    }

    /**
     * Reads the DATA column of the first matching row. The result is null when the query returns
     * no cursor or no rows, and the cursor is closed in both cases.
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        // 通过使用给定Uri查询
        Cursor cursor = webPage.getActivity().getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Replies on the fixed topic "response/imageRes/get" with the pending request's msgID. The
     * packet status is result (-5 for an invalid request, 0 otherwise), and the data status is
     * state: 1 done, 0 failed or cancelled, 2 permission denied. Clearing the pending request
     * means later results for the same job are ignored.
     */
    private void returnGetImage(short result, short state) {
        JsResponsePacket responsePacket = JsResponsePacket.getJsPacket("response/imageRes/get", result);
        responsePacket.setMsgID(getImageReqData.getMsgID());
        StatusRspData statusRspData = new StatusRspData();
        statusRspData.setStatus(state);
        responsePacket.setData(statusRspData);
        publish(responsePacket);
        getImageReqData = null;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQCODE_PERMISSION_READ_WRITE:
            case REQCODE_PERMISSION_CAMERA:
                // Only the first grant result is checked. When it is granted, getImage runs again
                // to continue and may request the next missing permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (getImageReqData != null) {
                        getImage();
                    }
                } else {
                    if (getImageReqData != null) {
                        returnGetImage((short) 0, (short) 2);
                    }
                }
                break;
            case REQCODE_REQUEST_PERMISSION:
                // Fills the prepared packet with the arrays the system returned, which may be
                // shorter than requested if the request was interrupted.
                if (requestPermissionRspPacket != null) {
                    RequestPermissionRspData responseData = new RequestPermissionRspData();
                    responseData.setPermissions(permissions);
                    responseData.setGrantResults(grantResults);

                    requestPermissionRspPacket.setData(responseData);
                    publish(requestPermissionRspPacket);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The crop activity receives the source path, the destination path and the source URI. Its
     * result comes back under REQCODE_CROP_PHOTO.
     */
    public void cropImage(String orgPath, String destPath, Uri uri) {
        Intent intent = new Intent(webPage.getContext(), ImageCropActivity.class);
        intent.putExtra("orgPath", orgPath);
        intent.putExtra("destPath", destPath);
        intent.putExtra("uri", uri);

        webPage.getActivity().startActivityForResult(intent, REQCODE_CROP_PHOTO);
    }

    private void checkFile(JsBasePacket basePacket, String json) {
        JsRequestPacket packet = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<CheckFileReqData>>() {}.getType());
        CheckFileReqData fileReqData = (CheckFileReqData) packet.getData();


        // Each entry is checked on its own and echoed back with exist 1 or 0 plus its id, root
        // type and path, in request order. A missing or empty list is answered with -5.
        if (fileReqData != null && fileReqData.getData() != null && fileReqData.getData().size() != 0) {
            List<CheckFileReqData.DataBean> dataBeanList = fileReqData.getData();
            int len = dataBeanList.size();
            CheckFileExistRspData rspData = new CheckFileExistRspData();
            CheckFileExistRspData.DataBean[] dataBeans = new CheckFileExistRspData.DataBean[len];
            CheckFileReqData.DataBean dataBean;
            CheckFileExistRspData.DataBean dataBeanTemp;
            String path;
            int type;
            int id;
            boolean exist;
            for (int i = 0; i < len; i++) {
                dataBean = dataBeanList.get(i);
                path = dataBean.getFilePath();
                id = dataBean.getId();
                type = dataBean.getRootPathType();
                exist = FileUtil.checkFileIsExist(id, type, path);

                dataBeanTemp = new CheckFileExistRspData.DataBean();
                dataBeanTemp.setExist(exist ? 1 : 0);
                dataBeanTemp.setRootPathType(type);
                dataBeanTemp.setId(id);
                dataBeanTemp.setFilePath(path);
                dataBeans[i] = dataBeanTemp;
            }
            rspData.setData(dataBeans);

            publish(JsResponsePacket.getJsResponsePacket(basePacket, rspData));
        } else {
            publish(JsResponsePacket.getJsResponsePacket(basePacket, (short) -5));
        }
    }

    private void moveFile(JsBasePacket basePacket, String json) {
        JsRequestPacket packet = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<MoveFileReqData>>() {}.getType());
        MoveFileReqData reqData = (MoveFileReqData) packet.getData();
        if (reqData == null) {
            publish(JsResponsePacket.getJsResponsePacket(basePacket, (short) -5));
            return;
        }

        // The source must resolve inside its root and exist; otherwise the reply is -3.
        File srcDir = FileUtil.getCustomDir(reqData.getSourceRootPathType());
        File orgFile = new File(srcDir, reqData.getSourceFilePath());
        boolean ret = false;
        if (isInsideDir(srcDir, orgFile) && orgFile.exists()) {
            File destDir = FileUtil.getCustomDir(reqData.getDestinationRootPathType());
            String destPath = reqData.getDestinationFilePath();
            String relatePath = null;
            // Only the folder part of the destination path is kept. "music/a/b.mp3" gives folder
            // "music/a", so the copy target is the destination root plus "/music/a"; a path
            // without "/" targets the root itself.
            int idx = destPath.lastIndexOf("/");
            if (idx != -1) {
                relatePath = destPath.substring(0, idx);
            }
            String infactDestPath = destDir.getPath();
            if (relatePath != null) {
                infactDestPath = infactDestPath + File.separator + relatePath;
            }
            if (isInsideDir(destDir, new File(infactDestPath))) {
                ret = FileUtil.copyFile(orgFile, infactDestPath);
            }

            // The original is deleted only after a successful copy, so a failed copy leaves the
            // source in place.
            if (ret) {//拷贝成功后删除原文件
                orgFile.delete();
            }
        }

        publish(JsResponsePacket.getJsResponsePacket(basePacket, ret ? (short) 0 : (short) -3));
    }

    private void downLoadFile(JsBasePacket basePacket, String json) {
        LogUtil.e(TAG, "==下载文件==：" + json);
        JsRequestPacket packet = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<DownLoadFileReqData>>() {
        }.getType());

        DownLoadFileReqData reqData = (DownLoadFileReqData) packet.getData();
        LogUtil.e(TAG,"下载参数url:"+reqData.getSourceURL()+"id:"+reqData.getId());
        String sourceUrl = reqData.getSourceURL();
        DownloadProgressResData downloadProgressResData = new DownloadProgressResData();
        int id = reqData.getId();
        // The folder part of the destination path is appended to the root directory string, and
        // the combined path must resolve inside that root or the reply is -5.
        int idx = reqData.getDestinationPath().lastIndexOf("/");
        String dirs = "";
        if (idx != -1){
            dirs = reqData.getDestinationPath().substring(0, idx);
        }
        String baseDir = FileUtil.getCustomDirStr(reqData.getRootPathType());
        String dir = baseDir + dirs;
        if (!isInsideDir(new File(baseDir), new File(dir))) {
            publish(JsResponsePacket.getJsResponsePacket(basePacket, (short) -5));
            return;
        }

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The download is named by the numeric id as a string, which matches how
                    // playMusic builds track paths from ids. Progress -1 is reported with status
                    // -3, and progress 100 also sends the final response. A thrown exception sends
                    // a failure progress notice and no final response. One progress object is
                    // reused for every notice.
                    NetUtils.downloadMusicFile(sourceUrl, String.valueOf(id),dir, new IProgressListener() {
                        @Override
                        public void onProgressChanged(int progress) {
                            LogUtil.e(TAG, "下载进度:" + progress);
                            downloadProgressResData.setId(id);
                            downloadProgressResData.setProgress(progress);
                            if (progress != -1) {
                                downloadProgressResData.setStatus(0);
                            }else {
                                downloadProgressResData.setStatus(-3);
                            }

                            JsResponsePacket response = JsResponsePacket.getJsPacket(getNoticeTopic("/file/download/progress"), downloadProgressResData);
                            publish(response);
                            if (progress == 100) {
                                JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(basePacket);
                                publish(responsePacket);
                            }
                        }
                    });
                } catch (Exception e) {
                    downloadProgressResData.setStatus(-3);
                    JsResponsePacket response = JsResponsePacket.getJsPacket(getNoticeTopic("/file/download/progress"), downloadProgressResData);
                    publish(response);
                }
            }
        });
    }



    /**
     * Steps back through the stored list and wraps from the first track to the last: with three
     * tracks, index 0 becomes 2. The track path is the root string, the folder part of the track
     * URL, "/" and the id, so URL "audio/rain.mp3" with id 7 plays "<root>audio/7".
     */
    private void playPre(MusicPlayerService musicPlayerService, String json){
        Music music = musicPlayerService.getMusic();
        if (music == null || music.getMusicDataList() == null || music.getMusicDataList().size() <= 0){
            return;
        }
        if (music.getCurrentIndex() <= 0){
            music.setCurrentIndex(music.getMusicDataList().size() - 1);
        } else {
            music.setCurrentIndex(music.getCurrentIndex() - 1);
        }
        int currentIndex = music.getCurrentIndex();
        MusicPlayReqData.DataBean dataBean = music.getMusicDataList().get(currentIndex);
        String filePath = "";
        int idx = dataBean.getUrl().lastIndexOf("/");
        if (idx != -1){
            filePath = dataBean.getUrl().substring(0, idx);
        }
        musicPlayerService.play(FileUtil.getCustomDirStr(dataBean.getRootPathType()) + filePath + "/" + dataBean.getId());
        music.setId(dataBean.getId());
        music.setState(musicPlayerService.getPlayState().getState());
        music.setMusicDataList(music.getMusicDataList());
        music.setCurrentIndex(currentIndex);
        musicPlayerService.musicListSet(music);
    }

    /**
     * Steps forward and wraps from the last track to index 0, using the same path rule as playPre.
     * A missing or empty list leaves playback untouched.
     */
    private void playNext(MusicPlayerService musicPlayerService, String json){
        Music music = musicPlayerService.getMusic();
        if (music == null || music.getMusicDataList() == null || music.getMusicDataList().size() <= 0){
            return;
        }
        if (music.getCurrentIndex() >= (music.getMusicDataList().size() - 1)){
            music.setCurrentIndex(0);
        } else {
            music.setCurrentIndex(music.getCurrentIndex() + 1);
        }
        int currentIndex = music.getCurrentIndex();
        MusicPlayReqData.DataBean dataBean = music.getMusicDataList().get(currentIndex);
        String filePath = "";
        int idx = dataBean.getUrl().lastIndexOf("/");
        if (idx != -1){
            filePath = dataBean.getUrl().substring(0, idx);
        }
        musicPlayerService.play(FileUtil.getCustomDirStr(dataBean.getRootPathType()) + filePath + "/" + dataBean.getId());
        music.setId(dataBean.getId());
        music.setState(musicPlayerService.getPlayState().getState());
        music.setMusicDataList(music.getMusicDataList());
        music.setCurrentIndex(currentIndex);
        musicPlayerService.musicListSet(music);
    }


    /**
     * Stores a new track list without starting playback. The current index is set to the entry
     * whose id equals currentID; when no entry matches, the index keeps its default, and when
     * several match, the last one wins.
     */
    private void updateMusicContext(MusicPlayerService musicPlayerService, String json){
        JsRequestPacket<MusicPlayReqData> requestPacket = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<MusicPlayReqData>>(){}.getType());
        MusicPlayReqData reqData = requestPacket.getData();
        if (reqData == null){
            return;
        }
        List<MusicPlayReqData.DataBean> dataBeans = reqData.getData();
        reqData.getAudioListID();
        int volume = reqData.getVolume();

        if (dataBeans.size() > 0){
            Music music = new Music();
            music.setId(reqData.getCurrentID());
            music.setState(musicPlayerService.getPlayState().getState());
            music.setMusicDataList(dataBeans);
            music.setVolume(volume);
            music.setAudioListID(reqData.getAudioListID());
            musicPlayerService.musicListSet(music);
            for (int i = 0; i < dataBeans.size(); i++){
                if (dataBeans.get(i).getId() == reqData.getCurrentID()){
                    music.setCurrentIndex(i);
                }

            }
        }
    }

    private void playMusic(MusicPlayerService musicPlayerService, String json){
        JsRequestPacket<MusicPlayReqData> requestPacket = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<MusicPlayReqData>>(){}.getType());
        MusicPlayReqData reqData = requestPacket.getData();
        if (reqData == null){
            return;
        }
        List<MusicPlayReqData.DataBean> dataBeans = reqData.getData();
        reqData.getAudioListID();
        int volume = reqData.getVolume();
        int mode = 0;
        // An empty mode stays 0. Mode 1 is passed to the player as true.
        if (!TextUtils.isEmpty(reqData.getMode())){
            mode = Integer.valueOf(reqData.getMode());
        }

        // Only the entry whose id equals currentID is played and stored with its index. If no
        // entry matches, nothing plays and the stored list is unchanged.
        if (dataBeans.size() > 0){
            String filePath;
            for (int i = 0; i < dataBeans.size(); i++){
                if (dataBeans.get(i).getId() == reqData.getCurrentID()){
                    filePath = "";
                    int idx = dataBeans.get(i).getUrl().lastIndexOf("/");
                    if (idx != -1){
                        filePath = dataBeans.get(i).getUrl().substring(0, idx);
                    }
                    musicPlayerService.play(FileUtil.getCustomDirStr(dataBeans.get(i).getRootPathType()) + filePath + "/" + reqData.getCurrentID(), mode == 1);
                    Music music = new Music();
                    music.setId(reqData.getCurrentID());
                    music.setState(musicPlayerService.getPlayState().getState());
                    music.setMusicDataList(dataBeans);
                    music.setCurrentIndex(i);
                    music.setVolume(volume);
                    music.setAudioListID(reqData.getAudioListID());
                    musicPlayerService.musicListSet(music);

                }
            }

        }
    }


    /**
     * 消息状态返回
     */
    private void parseAck(String json) {
        // An ack with status 0 removes the cached packet with the same msgID, which ends its
        // replay on later subscribes.
        removeCachedPacketIfNeed(json);
    }

    /**
     * 设备事件通知
     */
    private void parsePost(JsBasePacket basePacket, String json) {
        String topic = basePacket.getTopic();
        LogUtil.e(TAG, " parsePost topic:" + topic + ",otherTopic:post/other");
        // blockUI passes colour, alpha and duration to the page, and unblockUI re-enables it.
        // Every post/other topic gets an ack with status 0, even one that matches neither name.
        if (topic.startsWith("post/other")) {
            JsRequestPacket jsRequestPacket = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<ControlTabOrBackReqData>>(){}
                    .getType());
            ControlTabOrBackReqData controlTabOrBackReqData = (ControlTabOrBackReqData)
                    jsRequestPacket
                    .getData();
            if(topic.equals("post/other/blockUI")){
                webPage.disableTabOrBack(controlTabOrBackReqData.getColor(),controlTabOrBackReqData.getAlpha(),controlTabOrBackReqData.getDuration());
            }else if(topic.equals("post/other/unblockUI")){
                webPage.enableTabOrBack(0);
            }
            JsResponsePacket responsePacket = JsResponsePacket.getJsPacket("ack", basePacket, (short) 0 , null);
            publish(responsePacket);

        } else if (topic.startsWith("post/page")) {
            if (topic.equals("post/page/startShowH5")) {//启动完成展示主页面，关闭启动页
                LogUtil.log(TAG + " startShowH5---------------");
                // Broadcasts the splash-finish action so the launch screen closes, then
                // acknowledges. Other post/page topics get no ack.
                webPage.getActivity().sendBroadcast(new Intent("action_finish_splash"));
                if (webPage.getActivity() instanceof WebActivity) {
                }
                JsResponsePacket responsePacket = JsResponsePacket.getJsPacket("ack",basePacket, (short) 0, null);
                publish(responsePacket);
            }
        } else if (topic.startsWith("post/file/download/progress")) {
        }
    }

    /**
     * http网络请求
     */
    private void requestNetworkData(JsBasePacket basePacket, String json) {
        // Without a connection the reply is -4 before any work starts. The request itself runs on
        // the pool.
        if (!NetUtils.isNetworkConnected(webPage.getContext())) {//无网络
            publish(JsResponsePacket.getJsResponsePacket(basePacket, (short) -4));
            return;
        }

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JsRequestPacket packet = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<NetworkDataReqData>>(){}.getType());
                NetworkDataReqData reqData = (NetworkDataReqData) packet.getData();
                NetworkDataRspData rspData = null;
                short status = 0;
                // URLs rejected by checkHttpUrl get -5 with null data. For sent requests, success
                // gives 0, a -2 status passes through, and every other failure becomes -3. The
                // response body is returned as data in all of these cases.
                if (UrlUtil.checkHttpUrl(reqData.getUrl())) {
                    rspData = NetUtils.request(reqData.getMethod(), reqData.getUrl(), reqData.getContentType(), reqData.getParam(), reqData.getHeader(), reqData.getTimeout());
                    LogUtil.log(TAG + " requestNetworkData res:" + rspData);
                    if (rspData.isSuccessful()) {//请求成功
                        status = 0;
                    } else {//请求错误
                        if (rspData.getStatus() == -2) {
                            status = -2;
                        } else {
                            status = -3;
                        }
                    }
                } else {
                    status = -5;
                }

                JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(basePacket, status, rspData);
                publish(responsePacket);
            }
        });
    }


    //扫描蓝牙设备
    private void scanDevice(JsBasePacket basePacket, String json) {
        JsRequestPacket requestPacket = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<ScanDeviceReqData>>() {}.getType());
        BleHelper bleHelper = BleHelper.getInstance(webPage.getContext());
        JsResponsePacket jsResponsePacket = JsResponsePacket.getJsResponsePacket(basePacket);
        if (bleHelper.isBluetoothOpen()) {
            bleHelper.scanBleDevice(((ScanDeviceReqData) requestPacket.getData()).getTimeout() * 1000, new ScanTask(requestPacket));
        } else {
            //手机蓝牙未开启
            jsResponsePacket.setStatus((short) -4);
        }

        publish(jsResponsePacket);
    }

    /**
     * Creates the manager for protocol type 0 and registers the shared callback.
     */
    public void getManager(String deviceName) {
        byte type = 0;
        deviceManager = ProtocolManager.getDeviceManager(webPage.getContext(), type);
        deviceManager.registCallBack(callback);
    }

    //连接蓝牙设备
    private void connectDevice(final JsBasePacket basePacket, String json) {
        final JsRequestPacket requstPacket = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<ConnectDeviceReqData>>() {}.getType());
        if (requstPacket == null || requstPacket.getData() == null) {
            publish(JsResponsePacket.getJsResponsePacket(basePacket, (short) -5));
            return;
        }

        BleHelper bleHelper = BleHelper.getInstance(webPage.getContext());
        if (!bleHelper.isBluetoothOpen()) {
            //手机蓝牙未开启
            publish(JsResponsePacket.getJsResponsePacket(basePacket, (short) -4));
            return;
        }

        connectReqPacket = basePacket;
        deviceType = ((ConnectDeviceReqData) requstPacket.getData()).getDeviceType();
        deviceName = ((ConnectDeviceReqData) requstPacket.getData()).getDeviceName();

        deviceManager = ProtocolManager.getDeviceManager(webPage.getContext(), ((ConnectDeviceReqData) requstPacket.getData()).getProtocolType());
        deviceManager.registCallBack(callback);
        if (cachedBleDevice.containsKey(deviceName)) {//已扫描到 要连接的设备
            bleHelper.stopScan();
            String address = cachedBleDevice.get(deviceName);
            deviceManager.connectDevice(address, DeviceType.getDeviceType(((ConnectDeviceReqData) requstPacket.getData()).getDeviceType()), ((ConnectDeviceReqData) requstPacket.getData()).getTimeout() * 1000);
        } else {
            bleHelper.scanBleDevice(new IBleScanCallback() {
                String address;
                boolean scaned = false;

                @Override
                public void onStartScan() {
                }

                // A scan that found the device connects with the requested timeout. A scan that
                // ended without finding it answers -3 directly, and the pending connect packet
                // stays set.
                @Override
                public void onStopScan() {
                    if (scaned) {
                        deviceManager.connectDevice(address, ((ConnectDeviceReqData) requstPacket.getData()).getTimeout() * 1000);
                    } else {
                        JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(basePacket, (short) -3);
                        publish(responsePacket);
                    }
                }

                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // The advertised name is parsed from the raw scan record. On a match with the
                    // target name, the address is cached and the scan stopped, which triggers
                    // onStopScan and the connect.
                    String deviceName = BleDeviceNameUtil.getBleDeviceName(255, scanRecord);
                    if (BleDeviceNameUtil.checkDeviceName(deviceName) && deviceName.equals(TopicManager.this.deviceName)) {
                        scaned = true;
                        address = device.getAddress();
                        cachedBleDevice.put(TopicManager.this.deviceName, address);
                        bleHelper.stopScan();
                    }
                }
            });
        }

    }

    //发送消息到蓝牙设备
    private void sendMsg2Device(final JsBasePacket basePacket, String json) {
        // -1 means no manager or no connection, and -5 means an unparseable request. The timeout
        // is converted from seconds to milliseconds.
        if (deviceManager == null || !deviceManager.isConnected()) {
            publish(JsResponsePacket.getJsResponsePacket(basePacket, (short) -1));
            return;
        }

        JsRequestPacket requestPacket = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<DeviceOperReqData>>() {}.getType());
        if (requestPacket == null || requestPacket.getData() == null) {
            publish(JsResponsePacket.getJsResponsePacket(basePacket, (short) -5));
            return;
        }
        DeviceOperReqData requestData = (DeviceOperReqData) requestPacket.getData();
        deviceManager.deviceOper(requestData.getFrameType(), requestData.getMessageType(), requestData.getPayload(), requestData.getTimeout() * 1000, new IResultCallback() {
            @Override
            public void onResultCallback(CallbackData result) {
                JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(basePacket);
                DeviceOperRspData rspData = new DeviceOperRspData();
                rspData.setMessageType(result.getMsgType());
                rspData.setPayload(result.getData());
                responsePacket.setData(rspData);

                // A device status of -3 is reported to the page as 0; every other status passes
                // through unchanged, with the reply message type and payload as data.
                if(result.getStatus() == -3){
                    responsePacket.setStatus((short)0);
                }else {
                    responsePacket.setStatus(result.getStatus());
                }
                publish(responsePacket);
            }
        });
    }

    private void saveData(JsBasePacket basePacket, String json) {
        JsRequestPacket packet = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<SaveDataReqData>>() {}.getType());
        SaveDataReqData reqData = (SaveDataReqData) packet.getData();

        JsResponsePacket responsePacket;
        // All pairs are written in one editor and committed synchronously, so a failure of one put
        // cannot leave the others half-applied in the editor. An empty list gets -5.
        if (reqData.getData() != null && reqData.getData().length > 0) {
            SharedPreferences.Editor editor = mDataHelper.edit();
            for (KeyValue keyValue : reqData.getData()) {
                editor.putString(keyValue.getKey(), keyValue.getValue());
            }
            editor.commit();
            responsePacket = JsResponsePacket.getJsResponsePacket(basePacket);
        } else {
            responsePacket = JsResponsePacket.getJsResponsePacket(basePacket, (short) -5);
        }
        publish(responsePacket);
    }

    private void getData(JsBasePacket basePacket, String json) {
        JsRequestPacket packet = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<GetDataReqData>>() {}.getType());
        GetDataReqData reqData = (GetDataReqData) packet.getData();
        int cnt = reqData.getData() == null ? 0 : reqData.getData().length;

        JsResponsePacket responsePacket;
        if (cnt > 0) {
            GetDataRspData rspData = new GetDataRspData();
            KeyValue[] kvs = new KeyValue[cnt];
            KeyValue kv;
            for (int i = 0; i < cnt; i++) {
                kv = new KeyValue();
                kv.setKey(reqData.getData()[i]);
                // Keys not in the preferences come back with an empty string rather than being
                // left out, so the reply has one pair per requested key, in order.
                kv.setValue(mDataHelper.getString(kv.getKey(), ""));
                kvs[i] = kv;
            }
            rspData.setData(kvs);
            responsePacket = JsResponsePacket.getJsResponsePacket(basePacket, rspData);
        } else {
            responsePacket = JsResponsePacket.getJsResponsePacket(basePacket, (short) -5);
        }

        publish(responsePacket);
    }

    private void deleteData(JsBasePacket basePacket, String json) {
        // Uses the same key-list request type as getData. All removals are committed together.
        JsRequestPacket packet = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<GetDataReqData>>() {}.getType());
        GetDataReqData reqData = (GetDataReqData) packet.getData();
        int cnt = reqData.getData() == null ? 0 : reqData.getData().length;

        JsResponsePacket responsePacket;
        if (cnt > 0) {
            SharedPreferences.Editor editor = mDataHelper.edit();
            for (int i = 0; i < cnt; i++) {
                editor.remove(reqData.getData()[i]);
            }
            editor.commit();
            responsePacket = JsResponsePacket.getJsResponsePacket(basePacket);
        } else {
            responsePacket = JsResponsePacket.getJsResponsePacket(basePacket, (short) -5);
        }
        publish(responsePacket);
    }

    private void saveCacheData(JsBasePacket basePacket, String json) {
        JsRequestPacket packet = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<SaveDataReqData>>() {}.getType());
        SaveDataReqData reqData = (SaveDataReqData) packet.getData();
        JsResponsePacket responsePacket;
        if (reqData.getData() != null && reqData.getData().length > 0) {
            // Values live only in process memory and do not persist across restarts. A repeated
            // key keeps its last value.
            for (KeyValue keyValue : reqData.getData()) {
                H5_CACHE_DATA.put(keyValue.getKey(), keyValue.getValue());
            }
            responsePacket = JsResponsePacket.getJsResponsePacket(basePacket);
        } else {
            responsePacket = JsResponsePacket.getJsResponsePacket(basePacket, (short) -5);
        }
        publish(responsePacket);
    }

    private void getCacheData(JsBasePacket basePacket, String json) {
        JsRequestPacket packet = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<GetDataReqData>>() {}.getType());
        GetDataReqData reqData = (GetDataReqData) packet.getData();
        int cnt = reqData.getData() == null ? 0 : reqData.getData().length;

        JsResponsePacket responsePacket;
        if (cnt > 0) {
            GetDataRspData rspData = new GetDataRspData();
            KeyValue[] kvs = new KeyValue[cnt];
            KeyValue kv;
            for (int i = 0; i < cnt; i++) {
                kv = new KeyValue();
                kv.setKey(reqData.getData()[i]);
                // Missing keys return an empty string; stored values are returned through
                // toString.
                kv.setValue(H5_CACHE_DATA.containsKey(kv.getKey()) ? H5_CACHE_DATA.get(kv.getKey()).toString() : "");
                kvs[i] = kv;
            }
            rspData.setData(kvs);
            responsePacket = JsResponsePacket.getJsResponsePacket(basePacket, rspData);
        } else {
            responsePacket = JsResponsePacket.getJsResponsePacket(basePacket, (short) -5);
        }
        publish(responsePacket);
    }

    private void deleteCacheData(JsBasePacket basePacket, String json) {
        JsRequestPacket packet = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<GetDataReqData>>() {}.getType());
        GetDataReqData reqData = (GetDataReqData) packet.getData();
        int cnt = reqData.getData() == null ? 0 : reqData.getData().length;
        JsResponsePacket responsePacket;
        if (cnt > 0) {
            String key;
            for (int i = 0; i < cnt; i++) {
                key = reqData.getData()[i];
                H5_CACHE_DATA.remove(key);
            }

            responsePacket = JsResponsePacket.getJsResponsePacket(basePacket);
        } else {
            responsePacket = JsResponsePacket.getJsResponsePacket(basePacket, (short) -5);
        }
        publish(responsePacket);
    }

    private void downloadReport(final JsBasePacket basePacket, String json) {
        // Needs a connected device, otherwise -1. The request is acknowledged at once, and the
        // data then arrives as post/data/history/progress notices from the pool.
        if (deviceManager == null || !deviceManager.isConnected()) {
            publish(JsResponsePacket.getJsResponsePacket(basePacket, (short) -1));
            return;
        }
        final JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(basePacket);
        publish(responsePacket);
        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                JsRequestPacket packet = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<DownloadHistoryDataReqData>>() {}.getType());
                DownloadHistoryDataReqData reqData = (DownloadHistoryDataReqData) packet.getData();
                LogUtil.log(TAG + " downloadReport reqData:" + reqData);
                int size = reqData.getDatas().length;
                final DownloadHistoryDataProgressRspData progressRspData = new DownloadHistoryDataProgressRspData();
                progressRspData.setDeviceType(deviceType);
                progressRspData.setDeviceName(deviceName);
                progressRspData.setTotal(size);
                DownloadHistoryDataProgressRspData.HistoryDataRspItem[] items = new DownloadHistoryDataProgressRspData.HistoryDataRspItem[size];
                progressRspData.setDatas(items);
                AtomicInteger mProgress = new AtomicInteger(0);
                // Each chunk of each item is sent as one device call with a 5 s timeout, and the
                // worker waits on a latch for its callback, so the calls run strictly in order. A
                // failed or empty answer publishes a progress notice with the failing status and
                // sets the counter to -1, which stops both loops. Two items of three chunks each
                // mean up to six device calls and, on success, two progress notices with index 0
                // and 1.
                for (int i = 0; i < size && mProgress.get() >= 0; i++) {
                    DownloadHistoryDataReqData.HistoryDataReqItem reqItem = reqData.getDatas()[i];
                    byte[][] datas = reqItem.getDatas();
                    short[][] results = new short[datas.length][];
                    for (int j = 0; j < datas.length && mProgress.get() >= 0; j++) {
                        final int index = j;
                        final CountDownLatch answered = new CountDownLatch(1);
                        deviceManager.deviceOper(reqData.getFrameType(), reqData.getMessageType(), datas[j], 1000 * 5, new IResultCallback() {

                            @Override
                            public void onResultCallback(CallbackData cd) {
                                progressRspData.setStatus(cd.getStatus());
                                LogUtil.log(TAG + " downloadReport idx:" + index + ",cd:" + cd + ",data:" + Arrays.toString(cd.getData()));
                                if (!cd.isSuccess() || cd.getData() == null) {
                                    JsResponsePacket response = JsResponsePacket.getJsPacket(getNoticeTopic("/data/history/progress"), progressRspData);
                                    publish(response);
                                    mProgress.set(-1);
                                } else {
                                    results[index] = cd.getData();
                                }

                                answered.countDown();
                            }
                        });

                        try {
                            answered.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Items whose download failed stay null in the array sent with the final
                    // notice.
                    if (mProgress.get() >= 0) {
                        items[i] = new DownloadHistoryDataProgressRspData.HistoryDataRspItem();
                        items[i].setStartTime(reqItem.getStartTime());
                        items[i].setFinishMode(reqItem.getFinishMode());
                        items[i].setData(results);
                    }

                    progressRspData.setIndex(i);
                    JsResponsePacket response = JsResponsePacket.getJsPacket(getNoticeTopic("/data/history/progress"), progressRspData);
                    publish(response);

                    if (mProgress.get() < 0) {//错误结束
                        break;
                    }
                }

            }
        });

    }

    /**
     * Runs on the pool and answers once with every report. Items are processed from last to first,
     * but each is stored at its own index, so the reply keeps the request order.
     */
    private void analysisReport(final JsBasePacket basePacket, String json) {
        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                JsRequestPacket packet = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<AnalysisReportReqData>>() {}.getType());
                AnalysisReportReqData reqData = (AnalysisReportReqData) packet.getData();
                int size = reqData.getData().length;
                LogUtil.log(TAG + " analysisReport reportCount:" + size);
                AnalysisReportReqData.AnalysisReportReqItem reqItem = null;
                AnalysisReportRspData rspData = new AnalysisReportRspData();
                rspData.setDeviceName(reqData.getDeviceName());
                rspData.setDeviceType(reqData.getDeviceType());
                AnalysisReportRspData.AnalysisReportRspItem[] items = new AnalysisReportRspData.AnalysisReportRspItem[size];
                for (int i = size - 1; i >= 0; i--) {
                    reqItem = reqData.getData()[i];
                    int len = reqItem.getData().length;
                    Summary summary = new Summary();
                    summary.setDeviceId(reqData.getDeviceId());
                    summary.setStartTime(reqItem.getStartTime());
                    summary.setTimezone(TimeUtil.getTimeZoneSecond());
                    // Each item becomes a Summary with a 60 timestep, one record per data entry,
                    // and the local timezone offset in seconds. Its per-entry heart rate, breath
                    // rate, status and status value become the Detail arrays passed to the
                    // analysis.
                    summary.setTimeStep(60);
                    summary.setRecordCount(len);
                    summary.setStopMode(reqItem.getFinishMode());
                    summary.setSource(reqData.getDeviceType());

                    int[] heartRate = new int[len];
                    int[] breathRate = new int[len];
                    int[] status = new int[len];
                    int[] statusValue = new int[len];
                    for (int j = 0; j < len; j++) {
                        heartRate[j] = reqItem.getData()[j].getHr();
                        breathRate[j] = reqItem.getData()[j].getBr();
                        status[j] = reqItem.getData()[j].getStatus();
                        statusValue[j] = reqItem.getData()[j].getStatusValue();
                    }

                    Detail detail = new Detail();
                    detail.setHeartRate(heartRate);
                    detail.setBreathRate(breathRate);
                    detail.setStatus(status);
                    detail.setStatusValue(statusValue);

                    Analysis analysis = AnalysisUtil.analysData(summary, detail, reqData.getSex(), DeviceType.customType(reqData.getDeviceType()));
                    // Start times are in seconds, so they are multiplied by 1000L before becoming
                    // dates.
                    analysis.setDate(StringUtil.SIMPLE_DATE_FORMAT.format(new Date(summary.getStartTime() * 1000L)));
                    summary.setDeviceType(reqData.getDeviceType());
                    summary.setReportFlag(analysis.getReportFlag());
                    summary.setArithmeticVer(analysis.getAlgorithmVer());

                    AnalysisReportRspData.AnalysisReportRspItem rspItem = new AnalysisReportRspData.AnalysisReportRspItem();
                    rspItem.setStartTime(reqItem.getStartTime());
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date(reqItem.getStartTime() * 1000L));
                    analysis.setYear((short) cal.get(Calendar.YEAR));
                    // Calendar months start at 0, so 1 is added: MONTH 0 is stored as month 1.
                    analysis.setMonth((byte) (cal.get(Calendar.MONTH) + 1));
                    HistoryData data = new HistoryData();
                    data.setSummary(summary);
                    data.setDetail(detail);
                    data.setAnalysis(analysis);
                    rspItem.setData(data);

                    items[i] = rspItem;
                }

                rspData.setDatas(items);
                JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(basePacket, rspData);
                publish(responsePacket);
            }
        });

    }

    private void saveReport(final JsBasePacket basePacket, String json) {
        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                JsRequestPacket packet = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<SaveReportReqData>>() {}.getType());
                SaveReportReqData reqData = (SaveReportReqData) packet.getData();
                // Saves only a non-empty list, but the plain success response is published in
                // every case.
                int size = reqData.getData() == null ? 0 : reqData.getData().length;
                if (size > 0) {
                    ReportDao.getInstance(webPage.getContext()).addReport(reqData.getData());
                }

                JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(basePacket);
                publish(responsePacket);
            }
        });

    }

    private void getReport(final JsBasePacket basePacket, String json) {
        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                JsRequestPacket packet = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<GetReportReqData>>() {}.getType());
                GetReportReqData reqData = (GetReportReqData) packet.getData();
                // Returns the stored reports for the user between the given start and end times.
                ArrayList<SleepReport> list = ReportDao.getInstance(webPage.getContext()).getReport(reqData.getUserID(), reqData.getStartTime(), reqData.getEndTime());
                GetReportRspData responseData = new GetReportRspData();
                responseData.setData(list);

                JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(basePacket, responseData);
                publish(responsePacket);
            }
        });

    }

    private void getLastReportTime(final JsBasePacket basePacket, String json) {
        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                JsRequestPacket packet = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<LastReportTimeReqData>>() {}.getType());
                LastReportTimeReqData reqData = (LastReportTimeReqData) packet.getData();
                // Without a stored report the data is null and the response is still published.
                SleepReport report = ReportDao.getInstance(webPage.getContext()).getLastReport(reqData.getUserID());

                LastReportTimeRspData responseData = null;
                if (report != null) {
                    responseData = new LastReportTimeRspData();
                    responseData.setUserID(reqData.getUserID());
                    responseData.setStartTime(report.getStartTime());
                    responseData.setDuration(report.getDuration());
                }

                JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(basePacket, responseData);
                publish(responsePacket);
            }
        });

    }

    //蓝牙设备断开连接
    private void disconnectDevice(JsBasePacket basePacket) {
        // -3 means no manager exists yet. Otherwise disconnect is requested and success is replied
        // at once, while the final state reaches the page through the state callback.
        if (deviceManager != null) {
            deviceManager.disconnect();
            publish(JsResponsePacket.getJsResponsePacket(basePacket));
        } else {
            publish(JsResponsePacket.getJsResponsePacket(basePacket, (short) -3));
        }
    }

    //获取蓝牙设备连接状态
    private void getConnectStatus(JsBasePacket basePacket) {
        if (deviceManager == null) {
            publish(JsResponsePacket.getJsResponsePacket(basePacket, (short) -3));
            return;
        }

        // The connection state enum's value is returned as the status. A missing manager gives -3
        // instead.
        CONNECTION_STATE state = deviceManager.getConnectionState();
        StatusRspData rspData = new StatusRspData((short) state.getValue());
        JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(basePacket);
        responsePacket.setData(rspData);
        publish(responsePacket);
    }


    private void uploadLog(final JsBasePacket basePacket, String json) {
        // Nothing is sent, not even a failure, when external storage is not mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return;

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JsRequestPacket packet = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<UploadFileReqData>>() {}.getType());
                UploadFileReqData reqData = (UploadFileReqData) packet.getData();
                LogUtil.log(TAG + " reqData:" + reqData);
                // Uploads the h5Log.txt file from the log folder under the app's external files
                // directory. A missing file gets -6. A .txt file is zipped next to itself with a
                // .zip ending, and a failed zip gets -3.
                File orgFile = new File(BinatoneApplication.getInstance().getExternalFilesDir(null) + "/yosleep" + "/log/" + "h5Log.txt");
                if (!orgFile.exists()){
                    publish(JsResponsePacket.getJsResponsePacket(basePacket , (short)-6));
                    return;
                }
                File file = null;
                ZipCompress zipCompress = null;
                try {
                    if (getFileSuffix(orgFile).equals("zip")) {
                        file=orgFile;
                    } else {
                        String logPath = orgFile.getAbsolutePath();
                        int suffixIdx = logPath.indexOf(".txt");
                        String basePath = logPath.substring(0, suffixIdx);
                        String zipPath = basePath +".zip";

                       zipCompress = new ZipCompress(zipPath , orgFile.getAbsolutePath());
                        try {
                            file = zipCompress.zip();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "压缩文件失败");
                }

                if (file == null){
                    publish(JsResponsePacket.getJsResponsePacket(basePacket, (short) -3));
                    return;
                }
                Map<String, Object> header = reqData.getHeader();
                String userId="";
                if (header!=null&& header.size()>0) {
                    Set<Map.Entry<String, Object>> entries = header.entrySet();
                    for (Map.Entry<String, Object> entry : entries) {
                        // The user id for the upload parameters is taken from the "S-userId"
                        // header, and is empty when that header is absent.
                        if (entry.getKey().equals("S-userId")) {
                             userId = (String) entry.getValue();
                            break;
                        }
                    }
                }

                LogUtil.e(TAG,"当前userId:"+userId);
                Map<String,String> param = new HashMap<>();
                param.put("channelId",BinatoneConfig.CHANNELID);
                param.put("userId",userId);
                param.put("version",""+AppUtil.getVerCode(webPage.getContext())+"");
                param.put("mobileInfo","andorid");
                Object result = NetUtils.uploadLog(reqData.getUrl(), file, header, param, "application/zip", reqData.getTimeout(), new IProgressListener() {

                    @Override
                    public void onProgressChanged(int progress) {
                        LogUtil.log(TAG + " uploadFile progress:" + progress);
                        String topic = getNoticeTopic("/network/progress/uploadFile");
                        UploadFileProgressRspData pd = new UploadFileProgressRspData();
                        pd.setProgress(progress);
                        JsResponsePacket response = JsResponsePacket.getJsPacket(topic, pd);
                        publish(response);
                    }
                });

                LogUtil.log(TAG + " uploadFile result:" + result);
                UploadFileRspData fileRspData = null;
                if (result != null) {
                    fileRspData = JsonParser.GSON.fromJson(result.toString(), UploadFileRspData.class);
                }
                // Both the log and its zip are deleted only when the server's own status is 0. The
                // packet status reflects only whether any result came back: null gives -3,
                // anything else 0.
                if (fileRspData != null &&  fileRspData.getStatus() == 0){
                    if (orgFile.exists()){
                        orgFile.delete();
                    }
                    if (file.exists()){
                        file.delete();
                    }
                }
                short status = result == null ? (short) -3 : (short) 0;
                LogUtil.log(TAG + " uploadFile result fileRspData:" + fileRspData);
                JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(basePacket, status, fileRspData);
                LogUtil.log(TAG + " uploadFile result responsePacket:" + responsePacket.toString());
                publish(responsePacket);

            }
        });
    }


    /**
     * Compares canonical paths, which resolves ".." and symbolic links. The separator is appended
     * so "/data/app2" does not count as inside "/data/app", while the directory itself does. Any
     * IOException returns false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the text after the last dot, so "h5Log.txt" gives "txt". A name without a dot has
     * index -1 and returns the whole name.
     */
    private static String getFileSuffix(final File file) {
        String name = file.getName();   //获取文件名
        int index = name.lastIndexOf(".");     //获取.在该文件中的位置,便于截取文件的后缀
        //使用截取字符串API ,参数就是.在本文件的位置,然后截取最后的文件后缀
        String substring = name.substring(index + 1);
        System.out.println(substring);
        return substring;
    }

    /**
     * 上传文件
     */
    private void uploadFile(final JsBasePacket basePacket, String json) {
        // The upload directory is the requested path under the root for the given type. A
        // directory with exactly one file uploads that file; otherwise the name of the last picked
        // gallery photo is used. A missing directory, no file, or a file resolving outside the
        // root gets -6.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JsRequestPacket packet = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<UploadFileReqData>>() {}.getType());
                UploadFileReqData reqData = (UploadFileReqData) packet.getData();
                File rootDir = FileUtil.getCustomDir(reqData.getFilePathType());
                File dir = new File(rootDir.getPath() + File.separator + reqData.getFilePath());
                File[] files = dir.listFiles();
                File file = null;
                if (files != null && files.length == 1) {
                    file = files[0];
                } else {
                    if (avatarFileName != null) {
                        file = new File(dir, avatarFileName);
                    }
                }

                if (dir.exists() && file != null && isInsideDir(rootDir, file)) {
                    Object result = NetUtils.uploadFile(reqData.getUrl(), file, reqData.getHeader(), reqData.getParam(), reqData.getContentType(), reqData.getTimeout(), new IProgressListener() {

                        @Override
                        public void onProgressChanged(int progress) {
                            LogUtil.log(TAG + " uploadFile progress:" + progress);
                            String topic = getNoticeTopic("/network/progress/uploadFile");
                            UploadFileProgressRspData pd = new UploadFileProgressRspData();
                            pd.setProgress(progress);
                            JsResponsePacket response = JsResponsePacket.getJsPacket(topic, pd);
                            publish(response);
                        }
                    });

                    LogUtil.log(TAG + " uploadFile file:" + file + ",result:" + result);
                    UploadFileRspData fileRspData = null;
                    if (result != null) {
                        fileRspData = JsonParser.GSON.fromJson(result.toString(), UploadFileRspData.class);
                    }
                    short status = result == null ? (short) -3 : (short) 0;
                    JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(basePacket, status, fileRspData);
                    publish(responsePacket);
                } else {
                    JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(basePacket, (short) -6);
                    publish(responsePacket);
                }

            }
        });
    }

    //下载升级包
    private void downloadUpgradePacket(final JsBasePacket basePacket, String json) {
        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                JsRequestPacket packet = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<DownloadUpgradePacketReqData>>() {}.getType());
                DownloadUpgradePacketReqData reqData = (DownloadUpgradePacketReqData) packet.getData();
                String url = reqData.getUrl();
                // The cache file name is the URL Base64-encoded without line breaks. A cached file
                // is read and returned; otherwise the URL is downloaded, written to the cache and
                // returned. An empty or failed download gets -3.
                String fileName = Base64.encodeToString(url.getBytes(), Base64.NO_WRAP);
                File file = FileUtil.getFile(BinatoneConfig.FIRMWARE_DIR, fileName);
                DownloadUpgradePacketRspData rspData;
                JsResponsePacket responsePacket;
                if (file != null) {
                    try (FileInputStream in = new FileInputStream(file)) {
                        byte[] data = new byte[in.available()];
                        in.read(data);
                        rspData = new DownloadUpgradePacketRspData();
                        rspData.setData(data);
                        responsePacket = JsResponsePacket.getJsResponsePacket(basePacket, rspData);
                    } catch (Exception e) {
                        e.printStackTrace();
                        responsePacket = JsResponsePacket.getJsResponsePacket(basePacket, (short) -3);
                    }

                    publish(responsePacket);
                } else {
                    byte[] data = NetUtils.downloadFile(url);
                    if (data != null && data.length > 0) {
                        FileUtil.write2File(BinatoneConfig.FIRMWARE_DIR, fileName, data);
                        rspData = new DownloadUpgradePacketRspData();
                        rspData.setData(data);
                        responsePacket = JsResponsePacket.getJsResponsePacket(basePacket, rspData);
                    } else {
                        responsePacket = JsResponsePacket.getJsResponsePacket(basePacket, (short) -3);
                    }
                    publish(responsePacket);
                }
            }
        });

    }

    //升级设备
    private void upgradeDevice(JsBasePacket basePacket, String json) {
        // Needs a connected device, otherwise -1. Only progress notices on
        // post/device/upgrade/progress follow, not a response to the request itself.
        if (deviceManager == null || !deviceManager.isConnected()) {
            publish(JsResponsePacket.getJsResponsePacket(basePacket, (short) -1));
            return;
        }
        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                JsRequestPacket packet = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<DeviceUpgradeReqData>>() {}.getType());
                DeviceUpgradeReqData reqData = (DeviceUpgradeReqData) packet.getData();
                final int len = reqData.getDatas().length;
                final AtomicInteger mProgress = new AtomicInteger(-1);
                // Chunks are sent one at a time, and each device call is awaited through its
                // latch. Progress is floor((i + 1) / len * 100): with three chunks that is 33, 66,
                // 100. The loop stops once progress reaches 100, either after the last chunk or
                // when a failure forces 100 and publishes status -3.
                for (int i = 0; i < len && mProgress.get() < 100; i++) {
                    final int curIdx = i;
                    final CountDownLatch answered = new CountDownLatch(1);
                    deviceManager.deviceOper(reqData.getFrameType(), reqData.getMessageType(), reqData.getDatas()[i], 1000 * 6, new IResultCallback() {

                        @Override
                        public void onResultCallback(CallbackData cd) {
                            if (!cd.isSuccess()) {
                                mProgress.set(100);
                                ProgressRspData pd = new ProgressRspData();
                                pd.setStatus(cd.getStatus());
                                pd.setProgress(mProgress.get());
                                JsResponsePacket response = JsResponsePacket.getJsPacket(getNoticeTopic("/device/upgrade/progress"), (short) -3, pd);
                                publish(response);
                            } else {
                                int val = (int) Math.floor((float) (curIdx + 1) / len * 100);
                                if (val > mProgress.get()) {
                                    mProgress.set(val);

                                    ProgressRspData pd = new ProgressRspData();
                                    pd.setStatus(cd.getStatus());
                                    pd.setProgress(val);
                                    JsResponsePacket response = JsResponsePacket.getJsPacket(getNoticeTopic("/device/upgrade/progress"), pd);
                                    publish(response);
                                }
                            }

                            answered.countDown();
                        }
                    });

                    try {
                        answered.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

    }

    /**
     * getTopic replaces the first segment, so "request/ble/scan" becomes "response/ble/scan".
     */
    public static String getResponseTopic(String oriTopic) {
        return getTopic("response", oriTopic);
    }

    public static String getPostTopic(String oriTopic) {
        return getTopic("post", oriTopic);
    }

    /**
     * Only prefixes "post", so the argument must begin with "/" to form "post/...".
     */
    public static String getNoticeTopic(String oriTopic) {
        return "post" + oriTopic;
    }

    /**
     * Keeps everything from the first "/" on and puts oper in front. A topic with no "/" makes
     * substring get -1 and throw StringIndexOutOfBoundsException.
     */
    public static String getTopic(String oper, String oriTopic) {
        return oper + oriTopic.substring(oriTopic.indexOf("/"));
    }

    private void checkPacketMsgLevel(JsResponsePacket responsePacket) {
        if (responsePacket != null && responsePacket.getLevel() == MsgLevel.NEED_RECEIVER) {
            CACHED_RESPONSE_PACKET.put(responsePacket.getMsgID(), responsePacket);
        }
    }

    private synchronized boolean isNeedReturn2Js(JsResponsePacket responsePacket) {
        if (responsePacket == null) {
            return false;
        }
        String topic = responsePacket.getTopic();
        if (TextUtils.isEmpty(topic)) {
            return false;
        }

        boolean hasSep = false;
        try {
            boolean ok = topics.contains(topic);
            if (!ok) {//没有订阅该topic   查找是否有通配符订阅
                for (String t : topics) {
                    hasSep = t.indexOf("*") != -1;
                    if (hasSep) {
                        break;
                    }
                }

                if (hasSep) {
                    String[] subCmds = topic.split("/");
                    int len = subCmds.length;
                    String subTopic = "";
                    boolean match = false;
                    for (int i = 0; i < len - 1; i++) {
                        subTopic = "";
                        for (int j = 0; j <= i; j++) {
                            subTopic += subCmds[j] + "/";
                        }
                        subTopic += "*";

                        if (topics.contains(subTopic)) {
                            match = true;
                            break;
                        }
                    }

                    if (!match) {
                        return ok;
                    }
                } else {
                    return ok;
                }

            }

            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception");
        }

        return false;
    }

    /**
     * Only an ack with status 0 removes the entry, so an ack with any other status leaves the
     * packet cached for replay.
     */
    private void removeCachedPacketIfNeed(String json) {
        JsResponsePacket rsp = JsonParser.parseJsResponsePacket(json);
        if (rsp != null && rsp.getStatus() == 0) {//处理成功，删除缓存
            String msgID = rsp.getMsgID();
            if (CACHED_RESPONSE_PACKET.containsKey(msgID)) {
                CACHED_RESPONSE_PACKET.remove(msgID);
            }
        }
    }

    /**
     * Copies the values into a new list so the caller can iterate while the map changes. The order
     * follows HashMap iteration and is not defined.
     */
    public ArrayList<JsResponsePacket> getCachedJsResponsePacket() {
        ArrayList<JsResponsePacket> cachedList = new ArrayList<JsResponsePacket>();
        for (JsResponsePacket entry : CACHED_RESPONSE_PACKET.values()) {
            cachedList.add(entry);
        }
        return cachedList;
    }

    /**
     * From KitKat, a one-shot alarm fires within a one-second window starting about a second
     * ahead, and the receiver re-arms it on every tick, giving a roughly one-second chain. Older
     * versions use a repeating alarm instead. Each tick calls connect.
     */
    private void startTimeTick() {
        AlarmManager alarmManager = (AlarmManager) webPage.getContext().getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(ACTION_SELF_TIME_TICK);
        intent.setPackage(webPage.getContext().getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(webPage.getContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setWindow(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, 1000, pendingIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 0, 1000, pendingIntent);
        }
    }

    /**
     * Builds a PendingIntent with the same action, package and request code 0 as startTimeTick,
     * which is what lets the alarm manager match and cancel the pending alarm.
     */
    private void cancelTimeTick() {
        AlarmManager alarmManager = (AlarmManager) webPage.getContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ACTION_SELF_TIME_TICK);
        intent.setPackage(webPage.getContext().getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(webPage.getContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
    }

    private BroadcastReceiver btReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the final OFF and ON states are forwarded as post/ble/statusChanged; the
            // turning-on and turning-off states are ignored.
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            StatusRspData statusRspData = new StatusRspData(BluetoothState.DISABLE);
                            JsResponsePacket responsePacket = JsResponsePacket.getJsPacket(getPostTopic("/ble/statusChanged"), statusRspData);
                            publish(responsePacket);
                            break;
                        case BluetoothAdapter.STATE_ON:
                            statusRspData = new StatusRspData(BluetoothState.ENABLE);
                            responsePacket = JsResponsePacket.getJsPacket(getPostTopic("/ble/statusChanged"), statusRspData);
                            publish(responsePacket);
                            break;
                    }
                    break;
            }
        }
    };
    private BroadcastReceiver netReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any connectivity broadcast pushes the current network state, even if the state is
            // unchanged.
            byte state = NetUtils.getNetworkState(context);
            StatusRspData statusRspData = new StatusRspData((short) state);
            JsResponsePacket responsePacket = JsResponsePacket.getJsPacket(getPostTopic("/network/statusChanged"), statusRspData);
            LogUtil.log(TAG + " netReceiver packet:" + responsePacket);
            publish(responsePacket);
        }
    };

    private BroadcastReceiver smartSleepAidReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_SELF_TIME_TICK)) {
                // The KitKat alarm is one-shot, so each tick schedules the next one before asking
                // the delegate to connect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    startTimeTick();
                }

                //发起连接
                connect();

            }
        }
    };

    /**
     * Stores the delegate that connect forwards to. Without one, ticks do nothing.
     */
    public void registerITopicBle(ITopicBle iTopicBle) {
        this.iTopicBle = iTopicBle;
    }

    private ITopicBle iTopicBle;

    /**
     * 处理蓝牙数据，deviceManager未初始化时先初始化
     */
    @Override
    public void handleBleData(byte[] data) {
        LogUtil.e(TAG, "handleBLeData==========data:" + Arrays.toString(data));
        if (deviceManager == null) {
            byte type = 0;
            deviceManager = ProtocolManager.getDeviceManager(webPage.getContext(), type);
            deviceManager.registCallBack(callback);
        }


        if(deviceManager instanceof BleManager) {
            BleManager bleManager = ((BleManager) deviceManager);
            if (bleManager != null) {
                bleManager.handleData(data);
            }
        }
    }

    @Override
    public void connect() {
        if (iTopicBle != null) {
            iTopicBle.connect();
        }
    }

    /**
     * Reports scan results for request/ble/scan as post packets tied to the original request. Type
     * 0 marks a found device and type 1 marks the end of the scan.
     */
    private class ScanTask implements IBleScanCallback {

        private JsRequestPacket reqPacket;

        ScanTask(JsRequestPacket reqPacket) {
            this.reqPacket = reqPacket;
        }

        @Override
        public void onStartScan() {
            // Clearing the cache at scan start makes every device be reported again in each new
            // scan, and drops addresses from earlier scans.
            cachedBleDevice.clear();
        }

        @Override
        public void onStopScan() {
            ScanResultRspData rspData = new ScanResultRspData();
            rspData.setType((byte) 1);
            rspData.setTimestamp(System.currentTimeMillis());
            JsResponsePacket responsePacket = JsResponsePacket.getJsPostPacket(reqPacket, rspData);
            publish(responsePacket);
        }

        @Override
        public void onLeScan(BluetoothDevice bleDevice, int rssi, byte[] scanRecord) {
            String deviceName = BleDeviceNameUtil.getBleDeviceName(255, scanRecord);
            // Only names accepted by checkDeviceName are reported, each once per scan, and the
            // address is cached for connectDevice.
            if (BleDeviceNameUtil.checkDeviceName(deviceName) && !cachedBleDevice.containsKey(deviceName)) {
                cachedBleDevice.put(deviceName, bleDevice.getAddress());
                ScanResultRspData rspData = new ScanResultRspData();
                rspData.setType((byte) 0);
                rspData.setDeviceName(deviceName);
                rspData.setTimestamp(System.currentTimeMillis());
                JsResponsePacket responsePacket = JsResponsePacket.getJsPostPacket(reqPacket, rspData);
                publish(responsePacket);
            }
        }
    }

    /**
     * The native filter is started only on the first init after an end. Repeated inits are
     * acknowledged without starting it again.
     */
    private void filterInit(JsBasePacket basePacket,String json){
        if (!FILTER_INIT){
            FILTER_INIT = true;
            AlgorithmUtils.filterInit();
        }
        publish(JsResponsePacket.getJsResponsePacket(basePacket));
    }

    private void filterParse(JsBasePacket basePacket,String json){
        JsRequestPacket<OriginalDataReqData> packet = JsonParser.parseJsRequstPacket(json, new TypeToken<JsRequestPacket<OriginalDataReqData>>(){}.getType());
        OriginalDataReqData originalDataReqData = packet.getData();
        if (FILTER_INIT){
            // The raw samples and the state go straight to the native filter, and the resulting
            // float list is returned with status 0.
            float[] dataList = AlgorithmUtils.filterParse(originalDataReqData.getOriginal(), originalDataReqData.getState());
            OriginalDataRspData originalDataRspData = new OriginalDataRspData();
            originalDataRspData.setDataList(dataList);
            publish(JsResponsePacket.getJsResponsePacket(basePacket, (short)0
                    ,originalDataRspData));
        }else{
            publish(JsResponsePacket.getJsResponsePacket(basePacket, (short)-3));
        }


    }

    /**
     * Releases the native filter only if it was started, and acknowledges in either case.
     */
    private void filterEnd(JsBasePacket basePacket,String json){
        if (FILTER_INIT){
            FILTER_INIT = false;
            AlgorithmUtils.filterEnd();
        }
        publish(JsResponsePacket.getJsResponsePacket(basePacket));
    }
    /**
     * The right button maps to the callback's onConfirm and the left button to onCancel. The
     * dialog listener's own onConfirm does nothing.
     */
    private void showPermissionTips(String title, String content, PermissionTipsCallback callback) {
        DialogUtil.showSaveAndNetDialog(webPage.getActivity(), title, content, webPage.getContext().getString(R.string.cancel), webPage.getContext().getString(R.string.confirm), new DialogUtil.AlertDialogListener() {
        @Override
        public void leftButton(CommonDialog myDialog) {
            super.leftButton(myDialog);
            if (callback != null) {
                callback.onCancel();
            }
        }

        @Override
        public void onConfirm() {

        }

        @Override
        public void rightButton(CommonDialog myDialog) {
            super.rightButton(myDialog);
            if (callback != null) {
                callback.onConfirm();
            }
        }
    });

    }

    private void showPermissionNotification(String title, String content) {
        NotificationManager notificationManager = (NotificationManager) webPage.getContext().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notification = new NotificationCompat.Builder(webPage.getContext())
                    .setAutoCancel(false)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(webPage.getContext().getResources(), R.drawable.ic_launcher))
                    .setContentTitle(title)
                    .setContentText(content)
                    .build();
        } else {
            // From Android O, the notification needs a channel, so "channel_service" is created
            // (or updated) with the title as its name. Notification id 1 is used, so each call
            // replaces the previous notification.
            String CHANNEL_ID = "channel_service";
            String channelName = title;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, importance);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);

            notification = new NotificationCompat.Builder(webPage.getContext(), CHANNEL_ID)
                    .setAutoCancel(false)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(webPage.getContext().getResources(), R.drawable.ic_launcher))
                    .setContentTitle(title)
                    .setContentText(content)
                    .build();
        }

        notificationManager.notify(1, notification);

    }

    private void parseResponse(JsBasePacket basePacket, String json) {
    }

}
