/*
 * Downloads an app update package on a background task, shows its percentage on a progress bar,
 * and when it reaches 100 hands the file to the system installer and closes. initUI starts an
 * UpgradeTask. Its onPreExecute resets the screen, its background step streams the file into
 * APP_DIR, and each chunk publishes progress to onProgressUpdate on the UI thread. That method
 * either shows the failure state or advances the bar and starts the install. btnOk's tag ("retry"
 * or "ok") decides what onClick does, and the back key is blocked until the task has finished.
 */
package com.pelrerex.hrbrid.common.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.pelrerex.h5framework.BaseActivity;
import com.pelrerex.hrbrid.R;
import com.pelrerex.hrbrid.WebActivity;
import com.pelrerex.hrbrid.common.bean.VersionInfo;
import com.pelrerex.hrbrid.common.views.ScoreBar;
import com.pelrerex.hrbrid.constant.BinatoneConfig;
import com.pelrerex.hrbrid.util.ActivityUtil;
import com.pelrerex.hrbrid.util.FileUtil;
import com.pelrerex.hrbrid.util.GlobalInfo;
import com.pelrerex.hrbrid.util.LogUtil;
import com.pelrerex.hrbrid.util.NetUtils;
import com.pelrerex.hrbrid.util.UrlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class UpgradeActivity extends BaseActivity {

	/**
	 * Taken from GlobalInfo.appVerInfo in initData. The download loop compares this reference with
	 * the global one and stops reporting progress once they differ.
	 */
	private VersionInfo versionInfo;

	/**
	 * Action codes carried as the first progress value. PROGRESS_UPGRADE is followed by a percent,
	 * while UPGRADE_FAIL carries nothing else.
	 */
	private static final int PROGRESS_UPGRADE = 1;

	private static final int UPGRADE_FAIL = -1;

	private ImageView vFail;
	private ScoreBar proBar;
	private TextView tvProgressTitle, tvProgressMsg, tvFailReason;
	private Button btnOk, btnNextTime;

	private UpgradeTask upgradeTask;

	private boolean showConnErr = false;

	@Override
	protected void initData() {
		versionInfo = GlobalInfo.appVerInfo;

	}

	/**
	 * A fresh task is built on every call because an AsyncTask instance can only be executed once,
	 * and the retry button depends on this.
	 */
	private void startUpdate() {
		upgradeTask = new UpgradeTask();
		upgradeTask.execute();
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void findView() {
		vFail = (ImageView) findViewById(R.id.iv_fail);
		proBar = (ScoreBar) findViewById(R.id.cv_progress);

		tvProgressTitle = (TextView) findViewById(R.id.tv_progress_title);
		tvProgressMsg = (TextView) findViewById(R.id.tv_progress_msg);
		tvFailReason = (TextView) findViewById(R.id.tv_see_fail_reason);
		btnOk = (Button) findViewById(R.id.btn_ok);
		btnNextTime = (Button) findViewById(R.id.btn_next_time);
		btnOk.setOnClickListener(this);
		btnNextTime.setOnClickListener(this);
	}

	@Override
	protected void initUI() {
		startUpdate();
	}

	@Override
	public void onClick(View v) {
		if (v == btnOk) {
			// The tag is only set in onProgressUpdate: "retry" after a failure and "ok" after
			// completion. Until then a click does nothing.
			Object tag = v.getTag();
			if (tag != null) {
				if ("ok".equals(tag)) {
					goBack();
				} else if ("retry".equals(tag)) {
					startUpdate();
				}
			}
		} else if (v == btnNextTime) {
			goBack();
		}

	}

	/**
	 * Uses the unpacked H5 bundle under UN_ZIP_NAME when its H5 directory exists, and the copy
	 * packaged in assets otherwise. Either URL gets the common query parameters from UrlUtil.
	 */
	private void goBack() {
		String url;
		File h5 = new File(BinatoneConfig.UN_ZIP_NAME + "/H5");
		if (h5.exists()) {
			url = "file://" + BinatoneConfig.UN_ZIP_NAME + "/H5/code/dist/index.html?" + UrlUtil.getUrlCommParam(getContext());
		} else {
			url = "file:///android_asset/H5/code/dist/index.html?" + UrlUtil.getUrlCommParam(getContext());
		}
		Intent intent = new Intent(mActivity, WebActivity.class);
		intent.putExtra("extra_url", url);
		startActivity4I(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed either way. While the task is pending or running, only a toast
		// is shown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (upgradeTask != null && upgradeTask.getStatus() != AsyncTask.Status.FINISHED) {
				Toast.makeText(this, R.string.upgrading_not_exit, Toast.LENGTH_SHORT).show();
			} else {
				finish();
			}

			return true;
		}

		return false;
	}

	/**
	 * Recursively clears CACHE_ROOT_DIR. It is called once the download reports 100.
	 */
	private void deleteOldFile() {
		File file = new File(BinatoneConfig.CACHE_ROOT_DIR);
		if (file.exists()) {
			FileUtil.deleteAllFiles(file);
		}
	}

	private class UpgradeTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * Set in the background step and then used on the UI thread, to delete it on failure or to
		 * pass it to the installer.
		 */
		private File tmpFile;
		private int mProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Returns the screen to the downloading look, so a retry starts from the same state as
			// the first attempt.
			vFail.setVisibility(View.GONE);
			vFail.setImageResource(R.drawable.device_icon_upgrade_defeated);
			proBar.setProgress(0);
			proBar.setVisibility(View.VISIBLE);
			tvFailReason.setVisibility(View.GONE);
			btnOk.setVisibility(View.GONE);
			btnNextTime.setVisibility(View.GONE);
			tvProgressTitle.setText(getString(R.string.download_upgrade_package));
			tvProgressMsg.setText("");
			showConnErr = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			mProgress = 0;
			publishProgress(PROGRESS_UPGRADE, 0);
			File dirApp = new File(BinatoneConfig.APP_DIR);
			if (!dirApp.exists()) {
				dirApp.mkdirs();
			}
			// The file takes the last path segment of the URL, so a URL ending in /pkg/app.apk
			// gives app.apk. A URL with no slash falls back to tmp.dat.
			int index = versionInfo.fileUrl.lastIndexOf("/");
			String name = "tmp.dat";
			if (index != -1) {
				name = versionInfo.fileUrl.substring(index + 1);
			}
			tmpFile = new File(dirApp, name);
			if (tmpFile.exists()) {
				tmpFile.delete();
			}
			LogUtil.e(TAG, "   下载固件："+versionInfo.fileUrl);
			downLoadDataFromServer(tmpFile);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// The task can outlive the activity, so updates that arrive after it is gone are
			// dropped.
			if (!ActivityUtil.isActivityAlive(UpgradeActivity.this)) {
				return;
			}

			int action = values[0];
			if (action == UPGRADE_FAIL) {
				tvProgressTitle.setText(R.string.app_upgrade_fail);
				GlobalInfo.APP_IS_UPGRADE = false;
				vFail.setVisibility(View.VISIBLE);
				proBar.setVisibility(View.GONE);

				// Failure switches btnOk to retry, offers "next time", and deletes the partial
				// file.
				btnOk.setTag("retry");
				btnOk.setText(R.string.retry);
				btnOk.setVisibility(View.VISIBLE);
				btnNextTime.setVisibility(View.VISIBLE);

				tmpFile.delete();

				btnOk.setTag("retry");
				LogUtil.logTemp(TAG + "升级失败");

			} else if (action == PROGRESS_UPGRADE) {
				GlobalInfo.APP_IS_UPGRADE = false;
				int progress = values[1];
				proBar.setProgress(progress);
				LogUtil.e(TAG, "更新进度:"+progress);
				// On Android N and later the package must be shared as a content URI from the
				// FileProvider authority packageName + ".fileprovider", with read permission
				// granted. Older versions accept a plain file URI. Android O and later use
				// ACTION_INSTALL_PACKAGE.
				if(progress == 100){
						deleteOldFile();
						versionInfo.updateType = BinatoneConfig.UPDATE_TYPE_NONE;
						btnOk.setText(R.string.confirm);
						btnOk.setTag("ok");
						btnOk.setVisibility(View.VISIBLE);

						// Hand the downloaded package to the system installer
						Intent intent;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
						} else {
							intent = new Intent(Intent.ACTION_VIEW);
						}
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							Uri apkUri = FileProvider.getUriForFile(UpgradeActivity.this, getPackageName() + ".fileprovider", tmpFile);
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

						} else {
							intent.setDataAndType(Uri.fromFile(tmpFile), "application/vnd.android.package-archive");
						}
						startActivity(intent);
						finish();
				}

			}
		}

		private void downLoadDataFromServer(File file) {
			HttpURLConnection con = null;
			InputStream inputStream = null;
			FileOutputStream fileOutputStream = null;
			try {
				con = NetUtils.getConnection(versionInfo.fileUrl, true);
				// Both connect and read give up after 10 seconds. A timeout throws into the catch
				// below and is reported as a failure.
				con.setConnectTimeout(10 * 1000);
				con.setReadTimeout(10 * 1000);
				int code = con.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					inputStream = con.getInputStream();
					int totalSize = con.getContentLength();
					LogUtil.e(TAG, " download file size:" + totalSize);
					fileOutputStream = new FileOutputStream(file);
					// An unknown size (-1) or one under 50 bytes gives no buffer size of its own
					int buffSize = totalSize / 50;
					if (buffSize > 100 * 1024 || buffSize <= 0) {
						buffSize = 100 * 1024;
					}
					byte[] temps = new byte[buffSize];
					int len;
					int currentSize = 0;
					while ((len = inputStream.read(temps)) != -1)
					{
						fileOutputStream.write(temps, 0, len);
						currentSize += len;

						// Progress is only reported while this version is still the current one
						if (versionInfo == GlobalInfo.appVerInfo) {
							// The float division keeps small fractions from truncating to zero, so
							// 500,000 of 2,000,000 bytes gives 25.
							int percent = (int) (currentSize / (float) totalSize * 100);
							publishProgress(PROGRESS_UPGRADE, percent);

							// The pacing depends on the ratio of total size to buffer. For
							// 2,000,000 bytes and a 40,000-byte buffer the ratio is 50, so each
							// chunk sleeps 40 ms. For 10,000,000 bytes and 102,400 the ratio is
							// 97, so a chunk sleeps 30 ms, but only if APP_IS_UPGRADE is set and
							// the device is not on API 23.
							if (totalSize / buffSize > 50) {
								if(Build.VERSION.SDK_INT != Build.VERSION_CODES.M){
									if(GlobalInfo.APP_IS_UPGRADE){
										SystemClock.sleep(30);
									}
								}
							} else {
								SystemClock.sleep(40);
							}
						}
					}
					fileOutputStream.flush();
					fileOutputStream.close();
					inputStream.close();
					// Without a size the loop can't tell when the package is whole
					if (totalSize < 0 && versionInfo == GlobalInfo.appVerInfo) {
						publishProgress(PROGRESS_UPGRADE, 100);
					}
				} else {
					// Any status other than 200 counts as a failure, and no file data is written.
					publishProgress(UPGRADE_FAIL);
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "读写数据异常" );
				publishProgress(UPGRADE_FAIL);
			} finally {
				// Closes the streams again in case an exception skipped the normal closing,
				// ignores errors on close, then drops the connection.
				try {
					if (fileOutputStream != null) fileOutputStream.close();
					if (inputStream != null) inputStream.close();
				} catch (Exception e) {
				}
				if (con != null) con.disconnect();
			}
		}
	}

	@Override
	protected int getActivityLayout() {
		return R.layout.activity_upgrade;
	}

}
