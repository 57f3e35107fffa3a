/*
 * Sets up process-wide state when the app starts: a static instance, shared preferences, log
 * switches, version info, a crash handler and push-service consent. Push data collection stays off
 * until the "agreeLicence" preference is true. The public initJPush turns collection on and starts
 * the push SDK, whether from onCreate or from a later call.
 */
package com.pelrerex.hrbrid;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.webkit.WebView;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.pelrerex.hrbrid.constant.BinatoneConfig;
import com.pelrerex.hrbrid.util.CrashHandler;
import com.pelrerex.hrbrid.util.GlobalInfo;
import com.pelrerex.hrbrid.util.LogUtil;
import com.pelrerex.hrbrid.util.SleepUtil;
import com.pelrerex.sdk.util.SdkLog;

import java.util.List;

public class BinatoneApplication extends Application {


	
	public static BinatoneApplication instance;	
	
	public SharedPreferences mSp;
	public Handler mHandler = new Handler();
	
	@Override
	public void onCreate() {		
		super.onCreate();	
		instance = this;	
		
		mSp = getSharedPreferences("pelrerex_sp", MODE_PRIVATE);	
		

             // Logging in all three log utilities, and WebView debugging, are on for every
             // PACKAGE_ENVIRONMENT value except 3.
             boolean logEnable = (BinatoneConfig.PACKAGE_ENVIRONMENT!=3);

		SdkLog.setLogEnable(logEnable);
		LogUtil.setLogEnable(logEnable);
		com.pelrerex.h5framework.util.LogUtil.setLogEnable(logEnable);
		
		if(logEnable && android.os.Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT){
			  WebView.setWebContentsDebuggingEnabled(true);
		}
		
		initVersionCode();

		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){   
			 // Installs a VM policy with no checks set, replacing whatever VM policy was in place.
			 StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();	
			 StrictMode.setVmPolicy( builder.build() );	
		}
		
		CrashHandler.getInstance().init(getApplicationContext());

		// 用户未同意隐私协议时关闭极光数据采集
		boolean agree = mSp.getBoolean("agreeLicence", false);
		LogUtil.log(" agreeLicence" + agree);
		// Without consent, both collection and auto-wakeup are disabled; with it, initJPush runs.
		if (!agree) {
			JCollectionAuth.setAuth(this, false);
			JCollectionAuth.enableAutoWakeup(this, false);
		} else {
			initJPush();
		}

	}

	public void initJPush() {
		LogUtil.log(" initJPush");

		JCollectionAuth.setAuth(this, true);
		// Auto-wakeup stays off even after consent.
		JCollectionAuth.enableAutoWakeup(this, false);

		//极光推送初始化
		JPushInterface.setDebugMode(BinatoneConfig.PACKAGE_ENVIRONMENT!=3);    // 设置开启日志
		JPushInterface.init(this);

	}


	private String getProcessName(Context cxt) {
		if (cxt == null) {
			return null;
		}
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == android.os.Process.myPid()) {
				return procInfo.processName;
			}
		}
		return null;
	}
	
	private void initVersionCode(){
		// Fills GlobalInfo with the installed version code and name from SleepUtil.
		GlobalInfo.appVerInfo.curVerCode = SleepUtil.getVerCode(this);
		GlobalInfo.appVerInfo.curVerName = SleepUtil.getVerName(this);
	}

	public static BinatoneApplication getInstance(){
		return instance;
	}
	
}
