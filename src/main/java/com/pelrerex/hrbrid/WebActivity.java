/*
 * Hosts the hybrid app's H5 pages in a WebView and ties them to native features through a shared
 * topic manager and a Bluetooth helper. A splash layout and a loading dialog stay on screen until
 * either the page reports full progress or an "action_finish_splash" broadcast arrives; both paths
 * run the same delayed reveal on one Handler. Each page registers with a page controller when its
 * data is set up and is removed when closed. Messages from JavaScript go to the topic manager, and
 * native events such as keyboard changes and back presses are published back as notice-topic
 * packets.
 */
package com.pelrerex.hrbrid;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.pelrerex.h5framework.BaseWebActivity;
import com.pelrerex.h5framework.util.BleHelper4WebView;
import com.pelrerex.hrbrid.common.views.LoadingDialog;
import com.pelrerex.hrbrid.common.views.TipsDialog;
import com.pelrerex.hrbrid.topic.TopicManager;
import com.pelrerex.hrbrid.topic.bean.rsp.JsResponsePacket;
import com.pelrerex.hrbrid.topic.bean.rsp.StatusRspData;
import com.pelrerex.hrbrid.util.ActivityUtil;
import com.pelrerex.hrbrid.util.LogUtil;
import com.pelrerex.hrbrid.util.MusicPlayerService;
import com.pelrerex.hrbrid.util.NetUtils;
import com.pelrerex.hrbrid.util.PageController;
import com.pelrerex.hrbrid.util.SoftKeyboardStateHelper;
import com.pelrerex.hrbrid.util.StatusBarUtil;

import java.util.Arrays;

/**
 * Web page activity; the base class drives the setup hooks, and this class fills them in and
 * answers the JavaScript bridge callbacks.
 */
public class WebActivity extends BaseWebActivity {
    public static final String EXTRA_HIDE_WINDOW = "extra_hide_window";
    private LoadingDialog mLoadingDialog;
    /**
     * Set by disableTabOrBack and cleared by enableTabOrBack; while true, back presses off the
     * main page go to JavaScript instead of the default handling.
     */
    private boolean disableBackKey;
    private PageController pageController;
    private TopicManager topicManager;
    private BleHelper4WebView bleHelper4WebView;
    /**
     * Marks that one back press on the main page has already happened; a second press closes every
     * page only while this is true.
     */
    private boolean realExit;
    private View logoView;
    private View powerView;
    private boolean hasShowedSSlDialog;
    private SoftKeyboardStateHelper softKeyboardStateHelper;
    /**
     * Splash layout that covers the WebView until one of the two reveal paths hides it.
     */
    private View splashView;
    /**
     * Runs both delayed reveals; onDestroy clears its queue so no queued runnable touches views
     * after destroy.
     */
    private Handler handler = new Handler();

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout extends under a translucent status bar.
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        // If dark status-bar icons cannot be set, the status bar is made fully transparent.
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this, Color.TRANSPARENT);
        }
        // The licence flag is written by agreeLicence; the push badge count is reset only once the
        // user has agreed.
        boolean agreeLicence = ((BinatoneApplication) getApplication()).mSp.getBoolean("agreeLicence", false);
        LogUtil.log(TAG + " onCreate------agreeLicence:" + agreeLicence + "-----" + this);
        if (agreeLicence) {
            JPushInterface.setBadgeNumber(this, 0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.log(TAG + " onNewIntent----------");
    }

    /**
     * True only for a non-empty url that contains the bundled H5 entry path, e.g. a url ending in
     * ".../H5/code/dist/index.html?x=1" matches, while an external page or an empty url does not.
     */
    public boolean isAppUrl() {
        LogUtil.log(TAG + " isAppUrl url:" + url);
        if (!TextUtils.isEmpty(url) && url.contains("H5/code/dist/index.html"))
        {
            return true;
        }
        return false;
    }


    @Override
    protected int getActivityLayout() {
        return R.layout.web;
    }

    /**
     * Adds this page to the shared page controller, so closePage and closeAllPage can find it. It
     * relies on findView having already set logoView and powerView.
     */
    @Override
    protected void initData() {
        super.initData();
        pageController = PageController.getInstance();
        pageController.addWebPage(this);

        showLoading();

        // The logo and power views remain visible only while the bundled app page is loading.
        if (!isAppUrl()) {
            logoView.setVisibility(View.GONE);
            powerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void findView() {
        super.findView();
        logoView = findViewById(R.id.iv_logo);
        powerView = findViewById(R.id.tv_power);
        splashView = findViewById(R.id.layout_splash);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Registered here and unregistered in onDestroy; the broadcast is the second way to end
        // the splash.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_finish_splash");
        registerReceiver(showH5Receiver, filter);
    }


    /**
     * A null WebView returns before any settings or clients are applied.
     */
    public void initWebViewSetting(final WebView webView, final PageLoadingListener pageLoadingListener) {
        if (webView == null) {
            return;
        }
        webView.setBackgroundColor(Color.parseColor("#444561"));
        webView.getBackground();

        WebSettings webSetting = webView.getSettings();

        webSetting.setAppCacheEnabled(false);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setDomStorageEnabled(true);
        // A fixed 100% text zoom keeps page text size independent of the system font-size setting,
        // and zoom controls are off so the page layout is not scaled.
        webSetting.setTextZoom(100);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setSupportZoom(false);
        webSetting.setDisplayZoomControls(false);
        webSetting.setAllowFileAccess(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                super.onConsoleMessage(message, lineNumber, sourceID);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(final WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LogUtil.log(" onProgressChanged p:" + newProgress);
                // Each time a load reaches 100, the loading dialog, splash and WebView visibility
                // are switched after 200 ms. Later loads repeat this with no further visible
                // change, because hideLoading checks whether the dialog is showing.
                if (newProgress == 100) {
                    LogUtil.log(" onProgressChanged-----------visible:" + view.getVisibility());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            splashView.setVisibility(View.GONE);
                            view.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                }

            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                LogUtil.log(" onJsAlert message:" + message);
                return super.onJsAlert(view, url, message, result);

            }
        });

        // 设置Web视图
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView, and returning true tells WebView the
                // navigation has been handled here.
                view.loadUrl(url); // 如果不需要其他对点击链接事件的处理返回true，否则返回false
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                LogUtil.log(" onReceivedSslError err:" + error);
                // When the activity is no longer alive, the error is only logged and the method
                // returns.
                if (!ActivityUtil.isActivityAlive(WebActivity.this)) {
                    return;
                }
                // 拒绝无效证书
                handler.cancel();
            }


            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Page start and finish are passed on to the listener given to initWebViewSetting,
                // when it is not null.
                if (pageLoadingListener != null) {
                    pageLoadingListener.onPageStarted();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (pageLoadingListener != null) {
                    pageLoadingListener.onPageFinished();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
                LogUtil.log(TAG + " onReceivedError code:" + errorCode + ",des:" + description + ",url:" + failingUrl + ",url2:" + getUrl());
                // Any load error opens the non-cancelable network-failure dialog, whose only
                // button closes this page.
                showNetFailedDialog();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }


    @Override
    public void webViewSetting(WebView webView) {
        // Base-class hook that applies this class's settings using the pageLoadingListener field.
        initWebViewSetting(webView, pageLoadingListener);
    }

    @Override
    protected void initUI() {
        // With no network, base setup and the keyboard helper are skipped; the loading dialog is
        // dismissed and the failure dialog is shown instead.
        if (NetUtils.isNetworkConnected(this)) {
            super.initUI();
            softKeyboardStateHelper = new SoftKeyboardStateHelper(getWebView());
            softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {

                @Override
                public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                    LogUtil.log(TAG + " onSoftKeyboardOpened-----------");
                    // topicManager is assigned only in onResume, so keyboard events before the
                    // first resume publish nothing. Opened sends status 1 and closed sends status
                    // 0 on the same notice topic.
                    if (topicManager != null) {
                        String topic = TopicManager.getNoticeTopic("/other/softKeyboardStateChanged");
                        StatusRspData data = new StatusRspData();
                        data.setStatus((short) 1);
                        JsResponsePacket packet = JsResponsePacket.getJsPacket(topic, data);
                        topicManager.publish(packet);
                    }
                }

                @Override
                public void onSoftKeyboardClosed() {
                    LogUtil.log(TAG + " onSoftKeyboardClosed-----------");
                    if (topicManager != null) {
                        String topic = TopicManager.getNoticeTopic("/other/softKeyboardStateChanged");
                        StatusRspData data = new StatusRspData();
                        data.setStatus((short) 0);
                        JsResponsePacket packet = JsResponsePacket.getJsPacket(topic, data);
                        topicManager.publish(packet);
                    }
                }
            });
        } else {
            hideLoading();
            showNetFailedDialog();
        }
    }

    /**
     * 关闭当前页面
     */
    @Override
    public void closePage() {
        // Removed from the controller before finishing, so the controller's page list does not
        // keep a finished activity.
        pageController.removeWebPage(this);
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Both singletons are fetched again on every resume and registered with each other, so the
        // Bluetooth helper is bound to the current WebView.
        topicManager = TopicManager.getInstance(this);
        bleHelper4WebView = BleHelper4WebView.getInstance(getWebView());
        topicManager.registerITopicBle(bleHelper4WebView);
        bleHelper4WebView.registerITopicBle(topicManager);
        // While in the foreground, the volume keys adjust the music stream; onPause switches them
        // back to the system stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LogUtil.log(TAG + " onResume----------onBind:" + onBind + "-------" + this);
        // Clears the flag that onPause sets, so it is true only between a pause and the next
        // resume.
        if (onBind) {
            onBind = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        onBind = true;
        setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        LogUtil.log(TAG + " onPause----------onBind:" + onBind);
        // The music service instance may not exist, so its volume receiver is unregistered only
        // when it does.
        MusicPlayerService service = MusicPlayerService.getsInstance(mActivity);
        if (service != null) {
            service.unregisterVolumeChangeReceiver();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending reveal runnables before the receiver from initListener is unregistered.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(showH5Receiver);
        LogUtil.log(TAG + " onDestroy----------- " + this);
    }

    @Override
    public void receiveDataFromJS(String s) {
    }


    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }
    };

    @Override
    public void dataReceived(String msg) {
        // 与js交互
        topicManager.dataReceived(msg);

    }

    @Override
    public void back2sleepHelper() {
        closePage();
    }

    @Override
    public void openNewPage(final String url) {
        // Posted to the UI thread so the page controller always opens the page from the main
        // thread, whatever thread calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pageController.openNewPage(mActivity, url);
            }
        });
    }

    @Override
    public void enableTabOrBack(int type) {
        // The type argument is ignored; any call re-enables normal back handling.
        disableBackKey = false;
    }

    @Override
    public void agreeLicence() {
        BinatoneApplication app = (BinatoneApplication) getApplication();
        // commit writes the flag before push setup starts, and onCreate reads the same key on
        // later launches.
        app.mSp.edit().putBoolean("agreeLicence", true).commit();
        app.initJPush();
    }

    @Override
    public void disableTabOrBack(int type, float alpha, int jumpIntervalIcon) {
        // type, alpha and jumpIntervalIcon are ignored here; only the back-key flag changes.
        disableBackKey = true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtil.log(TAG + " onKeyDown back------disableBackKey:" + disableBackKey + ",url:" + getUrl() + ",canGoBack:" + getWebView().canGoBack());
            // On the main page, two presses within exitValidTimeout close every page. For example,
            // a press at 0 ms shows the toast, and a second press at 1500 ms releases Bluetooth
            // resources and closes all pages. If the second press comes at 3500 ms, the flag has
            // already been reset at 3000 ms, so the toast shows again.
            if (topicManager.isMainPageUrl(getUrl())) {
                if (realExit) {
                    if (bleHelper4WebView != null) {
                        bleHelper4WebView.releaseResource();
                    }
                    pageController.closeAllPage();
                } else {
                    realExit = true;
                    Toast.makeText(this, R.string.once_more_exit_app, Toast.LENGTH_SHORT).show();
                    getWebView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            realExit = false;
                        }
                    }, exitValidTimeout);
                }
                return true;
            } else if (disableBackKey) {
                // Off the main page with back disabled, the press is consumed and a
                // returnKeyClicked notice with no data is sent to JavaScript.
                String topic = TopicManager.getNoticeTopic("/other/returnKeyClicked");
                JsResponsePacket packet = JsResponsePacket.getJsPacket(topic, null);
                topicManager.publish(packet);
                return true;
            }
        }
        // Other keys, and back presses that neither branch handles, get the default activity
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void back() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Steps back through WebView history and closes the page only when no history is
                // left.
                if (getWebView().canGoBack()) {
                    LogUtil.log(TAG + " back------------");
                    getWebView().goBack();
                } else {
                    LogUtil.log(TAG + " back------------close");
                    closePage();
                }
            }


        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to whichever of the two helpers exists, so results that arrive before the
        // first onResume are only passed to the base class.
        if (topicManager != null) {
            topicManager.onActivityResult(requestCode, resultCode, data);
        }
        if (bleHelper4WebView != null) {
            bleHelper4WebView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Touching outside and the back key cannot dismiss the dialog, so the user must confirm, which
     * closes this page.
     */
    private void showNetFailedDialog() {
        String title = getString(R.string.net_failed_try_layter);
        String confirm = getString(R.string.confirm);
        TipsDialog dialog = new TipsDialog(this, title, confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void showLoading() {
        showLoading("");
    }


    public void showLoading(int resId) {
        showLoading(getString(resId));
    }

    /**
     * The dialog is created once and reused. The message is set only when it is not already
     * showing, so showLoading("B") while "A" is shown keeps "A".
     */
    public void showLoading(String content) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!isLoadingDialogShow()) {
            mLoadingDialog.setMessage(content);
            mLoadingDialog.show();
        }
    }

    public boolean isLoadingDialogShow() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing when the dialog was never created or is not showing.
     */
    public void hideLoading() {
        if (isLoadingDialogShow()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.log(TAG + " onRequestPersionResult=================length:" + Arrays.toString(permissions) + ",grantResults:" + Arrays.toString(grantResults));
        if (topicManager != null) {
            topicManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    private BroadcastReceiver showH5Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.log(TAG + " onReceive=============action:" + action);
            // After a 2000 ms delay, this runs the same reveal as the progress path, and only if
            // the activity is alive and both views exist. Whichever path runs second finds the
            // splash already hidden.
            if (action.equals("action_finish_splash")) {
                if (ActivityUtil.isActivityAlive(WebActivity.this)) {
                    if (splashView != null && getWebView() != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                splashView.setVisibility(View.GONE);
                                getWebView().setVisibility(View.VISIBLE);
                            }
                        }, 2000);

                    }

                }
            }
        }

    };

    private boolean onBind = false;

    /**
     * Callbacks that initWebViewSetting forwards from the WebViewClient's page start and finish.
     */
    interface PageLoadingListener {
        void onPageStarted();

        void onPageFinished();
    }

    /**
     * Default listener passed by webViewSetting; both callbacks do nothing.
     */
    private PageLoadingListener pageLoadingListener = new PageLoadingListener() {
        @Override
        public void onPageStarted() {
        }

        @Override
        public void onPageFinished() {

        }
    };

    /**
     * Length of the double-press exit window, in milliseconds, used as the delay before realExit
     * is reset.
     */
    private int exitValidTimeout = 3000;
}
