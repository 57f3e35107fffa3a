/*
 * Runs the app's launch sequence, which usually ends by opening WebActivity on a local H5 page.
 * initData starts the chain: checkPermissions asks for runtime permissions, checkCountryCode sends
 * the user to SelectCountryActivity until a country has been confirmed, and checkUpdate asks the
 * server about a new app version. The CheckUpdate callback then shows the upgrade dialog or calls
 * checkHotUpdate, which may download and unzip a newer H5 bundle on a background thread. Apart
 * from the upgrade path that opens UpgradeActivity, the flow reaches preloadH5, which compares
 * bundle versions to pick which index.html to load and then finishes this activity.
 */
package com.pelrerex.hrbrid.splash;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.pelrerex.h5framework.BaseActivity;
import com.pelrerex.hrbrid.BinatoneApplication;
import com.pelrerex.hrbrid.R;
import com.pelrerex.hrbrid.WebActivity;
import com.pelrerex.hrbrid.common.activity.UpgradeActivity;
import com.pelrerex.hrbrid.common.interfs.CheckUpdateCallback;
import com.pelrerex.hrbrid.common.views.DialogUtil;
import com.pelrerex.hrbrid.common.views.LoadingDialog;
import com.pelrerex.hrbrid.common.views.TipsDialog;
import com.pelrerex.hrbrid.common.views.UpgradeDialog;
import com.pelrerex.hrbrid.constant.BinatoneConfig;
import com.pelrerex.hrbrid.util.ActivityUtil;
import com.pelrerex.hrbrid.util.CheckUpdateUtil;
import com.pelrerex.hrbrid.util.FileUtil;
import com.pelrerex.hrbrid.util.GlobalInfo;
import com.pelrerex.hrbrid.util.HotUpdateZipUtils;
import com.pelrerex.hrbrid.util.LogUtil;
import com.pelrerex.hrbrid.util.NetUtils;
import com.pelrerex.hrbrid.util.SPUtils;
import com.pelrerex.hrbrid.util.StatusBarUtil;
import com.pelrerex.hrbrid.util.UrlUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity{
	public static final String ACTION_FINISH_SPLASH = "action_finish_splash";
	public static final String TAG = SplashActivity.class.getSimpleName();
	/**
	 * Created in initData and used only to delay animTask; showUpdateDialog and onDestroy remove
	 * that task again.
	 */
	private Handler mHandler;
	private LoadingDialog mLoadingDialog;
	private CheckUpdate checkUpdate;

	public static final int SELECT_COUNTRY = 1002;

	/**
	 * Set by onRequestPermissionsResult from the first denied entry of the latest result, and
	 * reset to false at the start of each result.
	 */
	private boolean hasPermissionDismiss = false;
	private String dismissPermission = "";
	/**
	 * Once true it is never reset for this instance, so the authorization dialog button then opens
	 * the system app settings instead of asking again.
	 */
	private boolean noFurtherNotice = false;//不再提示
	/**
	 * Two separate codes tell a runtime permission result apart from a return from the settings
	 * screen.
	 */
	private final int requestCode = 100;
	private final int requestSetCode = 101;
	/**
	 * Both lists are rebuilt on every checkPermissions call.
	 */
	private List<String> permissions = new ArrayList<>();
	private List<String> unauthorizedPermissions = new ArrayList<>();


	@Override
	protected int getActivityLayout() {
		return R.layout.activity_guide;
	}

	@Override
	protected void initUI() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StatusBarUtil.setRootViewFitsSystemWindows(this, false);
		//设置状态栏透明
		StatusBarUtil.setTranslucentStatus(this);
		// On Android 12 and later the exact alarm capability is only read and logged, not
		// requested.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			boolean hasPermission = ((AlarmManager)getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms();
			LogUtil.log(TAG+" hasPermission:"+hasPermission);
		}
	}

	@Override
	protected void findView() {

	}

	@Override
	protected void initListener() {

	}


	@TargetApi(Build.VERSION_CODES.M)
	private void checkPermissions(){
		// Clearing first keeps repeated calls, such as after returning from settings or pressing
		// the dialog button, from piling up duplicate entries.
		unauthorizedPermissions.clear();
		permissions.clear();
		// The three Bluetooth permissions exist only from Android 12, so older devices check fine
		// location alone.
		if(VERSION.SDK_INT >= VERSION_CODES.S){
			permissions.add(Manifest.permission.BLUETOOTH_SCAN);
			permissions.add(Manifest.permission.BLUETOOTH_ADVERTISE);
			permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
		}
		permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);

		for (int i = 0; i < permissions.size(); i++) {
			if (ContextCompat.checkSelfPermission(this, permissions.get(i)) != PackageManager.PERMISSION_GRANTED) {
				LogUtil.log(TAG+" 添加未授权的权限============="+permissions.get(i));
				unauthorizedPermissions.add(permissions.get(i));
			}
		}
		LogUtil.log(TAG+" checkPermissions unauthorizedPermissions size:"+unauthorizedPermissions.size());
		// Only the first missing permission is requested in each call; whatever the answer,
		// onRequestPermissionsResult moves on to checkCountryCode.
		if(unauthorizedPermissions.size() > 0){
			showPermissionTips();
			ActivityCompat.requestPermissions(this, new String[]{unauthorizedPermissions.get(0)}, requestCode);
		}else{
			checkCountryCode();
		}
	}

	@Override
	protected void initData() {
		// The handler must exist before checkPermissions, because the chain can reach checkUpdate,
		// which posts animTask on it.
		mHandler = new Handler();
		checkPermissions();
	}

	private void preloadH5() {
		// Dismisses the dialog left open by checkUpdate or by the hot update download.
		hideLoading();
		String cacheVerion = getCacheVersionStr();
		String assertVersion = getAssetVersionStr();
		int cacheVersionCode = parseVersionCode(cacheVerion);
		int assertVersionCode = parseVersionCode(assertVersion);

		String url;
		File file = new File(BinatoneConfig.DIR_H5);
		int len = 0;
		// listFiles returns null when the directory is missing or unreadable, so len stays 0 and
		// the built-in assets are used.
		if (file.exists() && file.listFiles() != null) {
			len = file.listFiles().length;
		}
		// The extracted copy wins only if it has files and its version is not older; for example
		// cache 6 and asset 5 loads from storage, while a missing cache config parses to 0 and
		// with asset 5 falls back to assets.
		if (!(len > 0 && cacheVersionCode >= assertVersionCode)) {
			LogUtil.log(TAG+" preloadH5 打开App内置JS");
			url = "file:///android_asset/H5/code/dist/index.html?" + UrlUtil.getUrlCommParam(getContext());
		} else {
			LogUtil.log(TAG+" preloadH5 打开SD卡JS");
			url = "file://" + BinatoneConfig.UN_ZIP_NAME + "/H5/code/dist/index.html?" + UrlUtil.getUrlCommParam(getContext());
		}
		Intent intent = new Intent(mActivity, WebActivity.class);
		intent.putExtra("extra_hide_window", true);
		intent.putExtra("extra_url", url);
		// The zero transitions here and in finish make the hand-off to the web page show no
		// animation.
		startActivity4I(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	private void checkCountryCode(){
		String currentCountryCode = SPUtils.get("key_country_code", "");
		boolean isCheckConfirm = SPUtils.get("key_is_confirm_country", false);
		LogUtil.log(TAG+" 当前缓存国家码:"+currentCountryCode + "==是否点击确认按钮==:"+isCheckConfirm);
		// Only the confirmation flag decides; a stored country code without confirmation still
		// opens the picker, whose result comes back in onActivityResult.
		if (!isCheckConfirm) {
			startActivityForResult(new Intent(this, SelectCountryActivity.class), SELECT_COUNTRY);
		} else {
			checkUpdate();
		}
	}

	private void checkUpdate() {
		showLoading();
		// Offline, the update check is skipped and animTask opens the web page after one second,
		// keeping the loading dialog up until preloadH5 hides it.
		if (NetUtils.isNetworkConnected(this)) {
			checkUpdate = new CheckUpdate(this);
			CheckUpdateUtil.checkUpdate(checkUpdate, this);
		} else {
			mHandler.postDelayed(animTask, 1000);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause(){
		super.onPause();
	}

	/**
	 * Holds the activity weakly so a slow network check does not keep a closed splash screen in
	 * memory.
	 */
	private static class CheckUpdate implements CheckUpdateCallback {
		WeakReference<SplashActivity> mActivityReference;
		CheckUpdate(final SplashActivity activity) {
			mActivityReference = new WeakReference<>(activity);
		}

		@Override
		public void checkUpCallback(int result, Object obj) {
			final SplashActivity activity = mActivityReference.get();
			// The callback can arrive after the activity is gone; then nothing is shown or
			// started.
			if (!ActivityUtil.isActivityAlive(activity)) {// activity不在了，啥也不用干了
				return;
			}
			// 检查app升级
			if (result == BinatoneConfig.STATUS_SUCCESS) {
				LogUtil.log(TAG+" checkUpCallback===检查版本成功==");
				if (!activity.isFinishing()) {
					// The version the user chose to ignore is stored as a float with 0.0 as the
					// default, so an update is offered again once newVerCode differs from it.
					float ignorVersion = BinatoneApplication.getInstance().mSp.
							getFloat("old_ignor_app_version", 0.0F);
					if (GlobalInfo.appVerInfo.hasNewVersion() && GlobalInfo.appVerInfo.newVerCode != ignorVersion) {
						activity.showUpdateDialog();
					} else {
						activity.checkHotUpdate();
					}
				}
			} else {
				LogUtil.log(TAG+" checkUpCallback ==检查版本失败==");
				// When the check fails, hot update is skipped and the current bundle is loaded
				// directly.
				activity.go2WebviewActivity();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Coming back from the app settings screen re-runs the permission check, since the user
		// may have granted access there.
		if(requestCode == requestSetCode){
			checkPermissions();
		}else if(requestCode == SELECT_COUNTRY){
			String currentCountryCode = SPUtils.get("key_country_code", "");
			boolean isCheckConfirm = SPUtils.get("key_is_confirm_country", false);
			LogUtil.log(TAG+"===手机缓存国家编码==：" + currentCountryCode + "用户是否点击确认按钮：" + isCheckConfirm);
			// Moves on to the update check whether or not the user confirmed a country; the two
			// values read above are only logged.
			checkUpdate();
		}
	}

	private void showAuthorizationDialog(String permission) {
		LogUtil.e(TAG,"授权框:"+permission);
		// The save message is the default, storage keeps it, and location and camera both switch
		// to the location message.
		String msg = this.getString(R.string.permission_save, this.getString(R.string.app_name));

		if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			msg = this.getString(R.string.permission_save, this.getString(R.string.app_name));
		}else if(permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)){
			msg = this.getString(R.string.permission_location, this.getString(R.string.app_name));
		}else if(permission.equals(Manifest.permission.CAMERA)){
			msg = this.getString(R.string.permission_location, this.getString(R.string.app_name));
		}

		String okBtn = this.getString(R.string.permission_btn);
		TipsDialog alertDialog = new TipsDialog(this, msg, okBtn,onClickListener);
		// The dialog cannot be dismissed by back or outside touch, so leaving it always goes
		// through onClickListener.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// When the system will no longer show the prompt, the app details screen is opened and
			// its return is handled under requestSetCode.
			if (noFurtherNotice) {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
				intent.setData(uri);
				startActivityForResult(intent, requestSetCode);
			} else {
				checkPermissions();
			}
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
		LogUtil.log(TAG+" onRequestPersionResult================="+" length:"+ Arrays.toString(
				permissions)+",grantResults:"+ Arrays.toString(grantResult));
		hasPermissionDismiss = false;
		super.onRequestPermissionsResult(requestCode, permissions, grantResult);
		// Only the first denied permission is recorded; shouldShowRequestPermissionRationale
		// returning false after a denial is taken as the user blocking further prompts.
		if (this.requestCode == requestCode) {
			for (int i = 0; i < grantResult.length; i++) {
				if (grantResult[i] == PackageManager.PERMISSION_DENIED) {
					hasPermissionDismiss = true;
					dismissPermission = permissions[i];
					if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
						noFurtherNotice = true;
					}
					break;
				}
			}
			// Runs for granted and denied results alike, so a denial does not stop startup.
			checkCountryCode();
		}
	}

	private Runnable animTask = new Runnable() {
		@Override
		public void run() {
			LogUtil.log(TAG+" animTask run--------");

			go2WebviewActivity();
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending task keeps the one-second fallback from launching the web page
		// after this activity is destroyed.
		if (mHandler != null && animTask != null) {
			mHandler.removeCallbacks(animTask);
		}
	}

	//显示升级弹窗
	private void showUpdateDialog() {
		// Cancels the offline fallback so it cannot race the dialog; every listener branch except
		// confirm continues with checkHotUpdate.
		mHandler.removeCallbacks(animTask);
		UpgradeDialog.OperationListener listener = new UpgradeDialog.OperationListener() {
			@Override
			public void onUpgrade() {
				// DialogUtil.showLiuLiangDialogIfNeed reports back through onConfirm, which leaves
				// for UpgradeActivity, or onCancel, which carries on with the hot update check.
				DialogUtil.showLiuLiangDialogIfNeed(SplashActivity.this, new DialogUtil.LiuliangOperation() {
					@Override
					public void onConfirm() {
						LogUtil.log(TAG+" 开始下载升级APP");
						Intent intent = new Intent(SplashActivity.this, UpgradeActivity.class);
						startActivity4I(intent);
						hideLoading();
						finish();
					}
					@Override
					public void onCancel() {
						LogUtil.log(TAG+" 取消升级");
						checkHotUpdate();
					}
				});
			}

			@Override
			public void onIgnor() {
				LogUtil.log(TAG+" 忽略升级");
				// commit writes synchronously, so the ignored version is saved before the hot
				// update check continues and is read by checkUpCallback on the next launch.
				BinatoneApplication.getInstance().mSp.edit().putFloat(
						"old_ignor_app_version", GlobalInfo.appVerInfo.newVerCode).commit();
				checkHotUpdate();
			}

			@Override
			public void onClose() {
				LogUtil.log(TAG+" 关闭升级");
				checkHotUpdate();
			}
		};
		UpgradeDialog dialog = new UpgradeDialog(this);
		dialog.setOperationListener(listener);
		dialog.show();
	}

	private void checkHotUpdate() {
		String cacheVersion = getCacheVersionStr();
		String assertVersion = getAssetVersionStr();
		int version = parseVersionCode(cacheVersion);
		int assertVersionCode = parseVersionCode(assertVersion);

        // A version parsed from a missing or unreadable config counts as 0.
        LogUtil.log(TAG+" checkHotUpdate 本地zip包版本:" + version +
                ",服务端zip包版本:" + GlobalInfo.appVerInfo.newModuleVer + ",assertVersionCode:"+assertVersionCode);

		//服务端版本同时高于内置版本和缓存版本时，热更新
		if (GlobalInfo.appVerInfo.newModuleVer > assertVersionCode && GlobalInfo.appVerInfo.newModuleVer > version) {
			// Reached only when the server bundle is strictly newer than both local copies; for
			// example server 7, asset 5 and cache 6 downloads, while server 6 equals the cache and
			// opens the page instead.
			downLoadZipFromServer();
		} else {
			go2WebviewActivity();
		}
	}

	private int parseVersionCode(String str) {
		try {
			if (!TextUtils.isEmpty(str)) {
				// Runs of spaces and all backslashes are removed before parsing; for example
				// {"version": "12"} becomes {"version":"12"} and yields 12.
				str = str.replaceAll(" +", "").replace("\\", "");
				JSONObject json = new JSONObject(str);
				// A missing key gives an empty string, which makes Integer.valueOf throw, so the
				// catch turns it into 0 like any other failure.
				return Integer.valueOf(json.optString("version"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.log(TAG+" parseVersionCode err:"+e.getMessage());
		}
		return 0;
	}

	//服务器下载zip包
	private void downLoadZipFromServer() {
		LogUtil.log(TAG+" downLoadZipFromServer-----------");
		showLoading();
		// Deleting, downloading and unzipping block, so they run off the main thread; only the
		// final page launch is posted back to it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				File dirFile = new File(BinatoneConfig.CACHE_ROOT_DIR);
				if (dirFile.exists()) {
					// The cache root is emptied before each download, so only the new zip is left
					// in it.
					FileUtil.deleteAllFiles(dirFile);
					LogUtil.log(TAG+" delete cache-----------cost:"+(System.currentTimeMillis()-start));
				}
				dirFile.mkdirs();

				// This call blocks this thread until it returns; the unzip below then reads
				// H5_ZIP_PATH.
				HotUpdateZipUtils.downLoadZipFromServer(SplashActivity.this, BinatoneConfig.H5_ZIP_PATH, GlobalInfo.appVerInfo.newModuleUrl);
				LogUtil.log(TAG+" downLoadZipFromServer-----------cost:"+(System.currentTimeMillis()-start));

				// Unzip errors are caught inside, so the page still opens and preloadH5 then picks
				// a bundle by the versions it can read.
				unZipDataFromSD();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						go2WebviewActivity();
					}
				});
			}
		}).start();
	}

	private String getCacheVersionStr() {
		InputStream inputStream = null;
		InputStreamReader streamReader = null;
		BufferedReader bufferedReader = null;
		String line = "";
		String version = "";
		File localfile = new File(BinatoneConfig.DIR_H5 + "/config");
		// A missing file or a directory in its place gives an empty string, which parses to
		// version 0.
		if (localfile.exists() && !localfile.isDirectory()) {
			try {
				inputStream = new FileInputStream(localfile);
				streamReader = new InputStreamReader(inputStream, "GBK");
				bufferedReader = new BufferedReader(streamReader);
				// Lines are joined without separators, so the JSON must not rely on line breaks
				// inside values.
				while ((line = bufferedReader.readLine()) != null) {
					version = version + line;
				}
				inputStream.close();
			} catch (Exception e) {
				LogUtil.log(TAG+" getFileVersion err msg:"+e.getMessage());
			}
		}
		return version;
	}

	private String getAssetVersionStr() {
		// 从assets读取版本号
		InputStream inputStream = null;
		InputStreamReader streamReader = null;
		BufferedReader bufferedReader = null;
		String line = "";
		String version = "";
		try {
			inputStream = this.getAssets().open("H5/config");
			streamReader = new InputStreamReader(inputStream, "GBK");
			bufferedReader = new BufferedReader(streamReader);
			while ((line = bufferedReader.readLine()) != null) {
				version = version + line;
			}
			inputStream.close();
		} catch (Exception e) {
			LogUtil.log(TAG+" getAssertVersion err msg:"+e.getMessage());
		}
		return version;
	}

	//解压下载的ZIP包
	private void unZipDataFromSD() {
		try {
			long start = System.currentTimeMillis();
			File file = new File(BinatoneConfig.UN_ZIP_NAME);
			// The old extracted bundle is deleted before unzipping, so files from an earlier
			// version do not stay mixed with the new ones.
			if (file.exists()) {
				FileUtil.deleteAllFiles(file);
				LogUtil.log(TAG+" unZipDataFromSD 删除zip包");
			}
			File newFile = new File(BinatoneConfig.UN_ZIP_NAME);
			LogUtil.log(TAG+" unZipDataFromSD after 删除zip包 exists:"+newFile.exists());
			File srcFile = new File(BinatoneConfig.H5_ZIP_PATH);
			HotUpdateZipUtils.upZipFile(srcFile, BinatoneConfig.UN_ZIP_NAME);
			LogUtil.log(TAG+" unZipDataFromSD 解压zip包成功"+" cost:"+(System.currentTimeMillis()-start));
		} catch (Exception e) {
			LogUtil.log(TAG+" unZipDataFromSD 解压失败");
			e.printStackTrace();
		}
	}

	private void go2WebviewActivity() {
		preloadH5();
	}

	public void showLoading() {
		showLoading("");
	}

	public void showLoading(int resId) {
		showLoading(getString(resId));
	}

	public void showLoading(String msg) {
		// The dialog is built lazily once and made non-cancelable, so the user cannot dismiss it
		// during update work.
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(this);
			mLoadingDialog.setCancelable(false);
			mLoadingDialog.setCanceledOnTouchOutside(false);
		}

		// While the dialog is already showing, a new message is ignored rather than replacing the
		// old one.
		if (!isLoadingDialogShow()) {
			mLoadingDialog.setMessage(msg);
			mLoadingDialog.show();
		}
	}

	public boolean isLoadingDialogShow() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			return true;
		}
		return false;
	}

	public void hideLoading() {
		if (isLoadingDialogShow()) {
			mLoadingDialog.dismiss();
		}
	}

	private void copyAssets2Dst(Context context, String strAssetsFilePath, String strDstPath) {
		InputStream inputStream = null;
		String[] strFileNames = {};
		try {
			// A non-empty listing means the path is a directory, so the method recurses into each
			// entry; an empty listing is treated as a single file and copied.
			strFileNames = context.getAssets().list(strAssetsFilePath);
			if (strFileNames != null && strFileNames.length > 0) {
				File dstFile = new File(strDstPath);
				if (!dstFile.exists()) {
					dstFile.mkdirs();
				}
				for (String fileNames : strFileNames) {
					// An empty start path lists the assets root, whose entry names are used
					// without a leading separator.
					if (!TextUtils.isEmpty(strAssetsFilePath)) {

						copyAssets2Dst(context, strAssetsFilePath + File.separator + fileNames, strDstPath + File.separator + fileNames);
					} else {

						copyAssets2Dst(context, fileNames, strDstPath + File.separator + fileNames);
					}

				}
			} else {
				inputStream = context.getAssets().open(strAssetsFilePath);
				File file = new File(strDstPath);
				FileOutputStream fos = new FileOutputStream(file);
				int byteCount = 0;
				// Copies in 100 KB chunks until read returns -1; any exception is only printed,
				// leaving a partial copy in place.
				byte[] buffer = new byte[1024 * 100];
				while ((byteCount = inputStream.read(buffer)) != -1) {
					fos.write(buffer, 0, byteCount);

				}

				fos.flush();
				fos.close();
				inputStream.close();

			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	//显示检查提示
	private void showPermissionTips(){
		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification;
		String contentTitle = getString(R.string.permission_intro);
		String contentText = getString(R.string.permission_desc_position);
		// Before Android 8 no channel is needed; from then on the channel must be registered
		// before a notification can use it.
		if (Build.VERSION.SDK_INT< Build.VERSION_CODES.O) {
			notification = new NotificationCompat.Builder(this)
					.setAutoCancel(false)
					.setSmallIcon(R.drawable.ic_launcher)
					.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
							R.drawable.ic_launcher))
					.setContentTitle(contentTitle)
					.setContentText(contentText)
					.build();
		} else {
			String channelId = "channel_service";
			NotificationChannel notificationChannel = new
					NotificationChannel(channelId, contentTitle,
					NotificationManager.IMPORTANCE_DEFAULT);
			notificationChannel.setShowBadge(false);
			//向通知管理器注册服务通道
			notificationManager.createNotificationChannel(notificationChannel);
			notification = new NotificationCompat.Builder(this, channelId)
					.setAutoCancel(false)
					.setSmallIcon(R.drawable.ic_launcher)
					.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
							R.drawable.ic_launcher))
					.setContentTitle(contentTitle)
					.setContentText(contentText)
					.build();
		}
		// The fixed id 1 means repeated permission checks replace the same notification instead of
		// stacking new ones.
		notificationManager.notify(1, notification);
	}

}
