/*
 * Lets the user choose a country, offering one detected from the device position and a localized
 * list to override it. initData loads parallel code and name arrays for the app language and
 * starts positioning. A fix is reverse-geocoded on a background task, and the reply's country code
 * is matched against the loaded codes. The detected choice and list taps both write the code to
 * the "key_country_code" preference, and selectPos records the ticked list row. Confirming with
 * the button or the back key needs a stored code, asks for confirmation, then stores
 * "key_is_confirm_country", returns RESULT_OK and finishes.
 */
package com.pelrerex.hrbrid.splash;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.pelrerex.h5framework.BaseActivity;
import com.pelrerex.hrbrid.BinatoneApplication;
import com.pelrerex.hrbrid.R;
import com.pelrerex.hrbrid.common.bean.DialogBean;
import com.pelrerex.hrbrid.common.bean.GoogleLocationBean;
import com.pelrerex.hrbrid.common.views.CommonDialog;
import com.pelrerex.hrbrid.common.views.DialogUtil;
import com.pelrerex.hrbrid.common.views.LoadingDialog;
import com.pelrerex.hrbrid.common.views.UnifiedButtonListender;
import com.pelrerex.hrbrid.common.views.YesNoDialog;
import com.pelrerex.hrbrid.util.ActivityUtil;
import com.pelrerex.hrbrid.util.LanguageUtil;
import com.pelrerex.hrbrid.util.LogUtil;
import com.pelrerex.hrbrid.util.NetUtils;
import com.pelrerex.hrbrid.util.SPUtils;
import com.pelrerex.hrbrid.view.ListViewInScrollview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCountryActivity extends BaseActivity {
    public static final String LOCATION_URL = "https://maps.googleapis.com/maps/api/geocode/json";
    public static final String MY_API_KEY = "YOUR_GOOGLE_MAPS_API_KEY";
    /**
     * Request code for the system location settings screen; onActivityResult reruns positioning
     * only when this code comes back.
     */
    public static final int ACTION_LOCATION_CODE = 1002;

    private TextView mTvCountry;
    private Button mBtnConfirm;
    private ListViewInScrollview mListView;
    private ImageView mIvHeadSelect;
    private RelativeLayout relayoutDefaultCountry;
    private TextView mTvTitle;
    private LoadingDialog mLoadingDialog;
    private HashMap<String, Object> map;
    private CountryAdapter countryAdapter;
    private String localCountryName;
    /**
     * One single-entry map per country, keyed by code with the localized name as its value. The
     * order matches countryCodeKey, so a list position indexes both arrays.
     */
    List<Map<String, Object>> countryData = new ArrayList<Map<String, Object>>();
    private String[] countryCodeKey;
    private String[] countryNameValue;
    /**
     * Ticked list row, or -1 when no row is ticked, either because nothing was chosen or because
     * the detected country was picked; showConfirmDialog reads -1 as "use localCountryName".
     */
    private int selectPos = -1;

    private LocationManager locationManager;
    private Location location;
    private String url;
    /**
     * Region of the current locale, e.g. "US"; this is what the geocoding URL sends as its
     * language parameter.
     */
    private String country;
    private String currentCountryCode;
    private String language;
    private Configuration config;

    @Override
    protected int getActivityLayout() {
        return R.layout.activity_select_country;
    }

    @Override
    protected void initData() {
        language = LanguageUtil.getLanguageFromAssign(BinatoneApplication.getInstance());
        config = getResources().getConfiguration();
        country = config.locale.getCountry();
        // Code and name arrays must have the same length, since entry i pairs countryCodeKey[i]
        // with countryNameValue[i] and a shorter name array would throw in the loop below. The
        // Japanese branch loads a different code array from the others, and any unlisted language
        // falls back to English.
        if ((language.equals("zh")) || language.equals("zh-cn") || language.equals("CN")) {//中文
            countryCodeKey = getResources().getStringArray(R.array.country_code_cn_key);
            countryNameValue = getResources().getStringArray(R.array.country_name_value_cn);
        } else if (language.equals("zh-hk") || language.equals("zh-tw")) {
            countryCodeKey = getResources().getStringArray(R.array.country_code_cn_key);
            countryNameValue = getResources().getStringArray(R.array.country_name_value_hk);
        } else if (language.equals("ja")) {
            countryCodeKey = getResources().getStringArray(R.array.country_code_key);
            countryNameValue = getResources().getStringArray(R.array.country_name_value_ja);
        } else if (language.equals("ko")) {
            countryCodeKey = getResources().getStringArray(R.array.country_code_cn_key);
            countryNameValue = getResources().getStringArray(R.array.country_name_value_ko);
        } else {
            countryCodeKey = getResources().getStringArray(R.array.country_code_en_key);
            countryNameValue = getResources().getStringArray(R.array.country_name_value_en_us);
        }
        // Clearing first keeps the list from doubling if initData runs again.
        countryData.clear();
        for (int i = 0; i < countryCodeKey.length; i++) {
            map = new HashMap<>();
            map.put(countryCodeKey[i], countryNameValue[i]);
            countryData.add(map);
        }
        // Positioning starts here and writes to mTvCountry at once, so the views must already be
        // bound. A result also calls notifyDataSetChanged on countryAdapter, which initUI creates.
        restartGaoDeMap();
    }

    @Override
    protected void findView() {
        mTvCountry = (TextView) findViewById(R.id.tv_current_country);
        mListView = (ListViewInScrollview) findViewById(R.id.list_view_country);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        mIvHeadSelect = (ImageView) findViewById(R.id.iv_head_select);

        relayoutDefaultCountry = (RelativeLayout) findViewById(R.id.rl_default_country);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mListView.setDivider(null);
        mTvCountry.setText(getString(R.string.position_ing));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shown when neither the network nor the GPS provider is on. Declining sets isFirstLocation to
     * false, so the listener ignores fixes. Accepting opens the system location settings, and
     * onActivityResult retries when that screen returns.
     */
    private void showLocationFailDialog() {
        DialogBean bean = new DialogBean();
        bean.setTitle(getString(R.string.position_turnon_title));
        bean.setContent(getString(R.string.position_open));
        bean.setBtnLeftName(getString(R.string.no));
        bean.setBtnRightName(getString(R.string.open));
        DialogUtil.showUnifiedDialog(this, bean, new UnifiedButtonListender() {
            @Override
            public void leftButton(CommonDialog dialog) {
                dialog.dismiss();
                isFirstLocation = false;
            }

            @Override
            public void rightButton(CommonDialog dialog) {
                mapStatus = true;
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, ACTION_LOCATION_CODE);
            }
        }, true);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e(TAG, "设置完定位服务，重新定位:" + resultCode + "===requestCode==:" + requestCode);
        // Any result code triggers a retry; the flag is reset so the listener's next fix starts a
        // lookup again.
        if (requestCode == ACTION_LOCATION_CODE) {
            isFirstLocation = true;
            restartGaoDeMap();
        }
    }

    private boolean mapStatus = true;
    /**
     * Gate so that only one fix per positioning attempt starts a geocoding lookup; the first fix
     * clears it and returning from settings sets it again.
     */
    private boolean isFirstLocation = true;
    /**
     * Timeout that marks positioning as failed if no fix arrives within the 10 seconds it is
     * posted for; it is removed on the first fix and in onDestroy.
     */
    private Runnable runnableTask = new Runnable() {
        @Override
        public void run() {
            showFailText();
        }
    };
    private int count = 0;

    /**
     * Uses the last known fix, GPS before network, and geocodes it right away. Without one it
     * subscribes both providers and arms the 10-second timeout. Missing permission, both providers
     * off, or any exception all end in showFailText, and the disabled-provider case also offers
     * the settings dialog.
     */
    private void restartGoogleLocation() {
        mTvCountry.setText(getString(R.string.position_ing));
        locationManager = (LocationManager) getSystemService(Service.LOCATION_SERVICE);
        int permissionState = ContextCompat.checkSelfPermission(SelectCountryActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            boolean isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (isNetworkEnabled || isGPSEnabled) {
                try {
                    location = locationManager
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location == null) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                    if (location != null) {
                        // The URL is kept in a field because LoadLocationTask reads it from there,
                        // e.g. latlng=48.1,11.5 with language=DE.
                        url = LOCATION_URL + "?latlng=" + location.getLatitude() + "," + location.getLongitude() + "&language=" + country + "&key=" + MY_API_KEY;
                        LoadLocationTask loadLocationTask = new LoadLocationTask();
                        loadLocationTask.execute();
                    } else {
                        LogUtil.e(TAG, "==location为空，重新注册监听==");
                        // Updates every 5000 ms with no minimum distance. The listener stays
                        // registered after the timeout fires, so a later fix still starts a lookup
                        // while isFirstLocation is true; removal happens only in onDestroy.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0,
                                mLocationListener);
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0,
                                mLocationListener);
                        BinatoneApplication.getInstance().mHandler.postDelayed(runnableTask, 10 * 1000);
                    }

                } catch (Exception e) {
                    LogUtil.log(TAG + "定位监听异常");
                    showFailText();
                }
            } else {
                showFailText();
                showLocationFailDialog();
            }
        } else {
            showFailText();
        }
    }

    /**
     * Starts one lookup for the first non-null fix and cancels the timeout; later fixes are
     * ignored until isFirstLocation is set again. A null fix shows failure on the UI thread. The
     * provider status callbacks are left empty.
     */
    public final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                if (isFirstLocation) {
                    isFirstLocation = false;
                    BinatoneApplication.getInstance().mHandler.removeCallbacks(runnableTask);
                    url = LOCATION_URL + "?latlng=" + location.getLatitude() + "," + location.getLongitude() + "&language=" + country + "&key=" + MY_API_KEY;
                    LoadLocationTask loadLocationTask = new LoadLocationTask();
                    loadLocationTask.execute();
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFailText();
                    }
                });
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }


    };

    /**
     * Succeeds only for status "OK". In the first result it takes the first address component
     * whose first type is "country"; e.g. a component with types ["country","political"] and short
     * name "FR" yields "FR". A null reply, another status, no results or no such component all
     * fall through to showFailText.
     */
    private void setLocationCountryData(GoogleLocationBean bean) {
        if (bean == null || !bean.getStatus().equals("OK")) {
            showFailText();
            return;
        }
        List<GoogleLocationBean.ResultsBean> results = bean.getResults();
        if (results != null && results.size() > 0) {
            GoogleLocationBean.ResultsBean resultsBean = results.get(0);
            List<GoogleLocationBean.ResultsBean.AddressComponentsBean> address_components = resultsBean.getAddress_components();
            if (address_components != null && address_components.size() > 0) {
                for (int i = 0; i < address_components.size(); i++) {
                    GoogleLocationBean.ResultsBean.AddressComponentsBean addressComponentsBean = address_components.get(i);
                    List<String> types = addressComponentsBean.getTypes();
                    if (types != null && types.size() > 0 && types.get(0).equals("country")) {
                        currentCountryCode = address_components.get(i).getShort_name();
                        LogUtil.log(TAG + " setLocationCountryData===国家编码==：" + currentCountryCode);
                        notifyCountryView(currentCountryCode);
                        return;
                    }
                }
            }
        }
        // An answer without a country component ends the positioning like a failed one.
        showFailText();

    }

    /**
     * Hides the loading dialog, then looks the code up in countryCodeKey. A code the list lacks
     * leaves the label on its positioning text, the preference unchanged and localCountryName
     * unset. On a match it shows the name, stores the code, shows the header tick and ticks row i.
     * The loop has no break, so with duplicate codes the last match wins.
     */
    private void notifyCountryView(String currentCountryCode) {
        hideLoading();
        if (TextUtils.isEmpty(currentCountryCode)) {
            return;
        }
        String code;
        for (int i = 0; i < countryCodeKey.length; i++) {
            code = countryCodeKey[i];
            if (code.equals(currentCountryCode)) {
                LogUtil.log(TAG + " notifyCountryView 当前本地查到的国家码：" + code);
                localCountryName = countryNameValue[i];
                mTvCountry.setText(localCountryName);
                SPUtils.save("key_country_code", currentCountryCode);
                mIvHeadSelect.setVisibility(View.VISIBLE);
                selectPos = i;
                countryAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Each positioning attempt goes through here, so the blocking loading dialog is up before the
     * location checks run; every outcome path hides it again.
     */
    private void restartGaoDeMap() {
        showLoading(R.string.waiting);
        restartGoogleLocation();
    }

    /**
     * Storing an empty code also discards any list choice made while positioning was still
     * running, so the user must pick again before confirming passes.
     */
    private void showFailText() {
        hideLoading();
        if (mIvHeadSelect != null) {
            mIvHeadSelect.setVisibility(View.GONE);
        }
        LogUtil.e(TAG, "===定位失败==");
        if (mTvCountry != null) {
            mTvCountry.setText(getString(R.string.position_fail));
        }
        SPUtils.save("key_country_code", "");
    }

    @Override
    protected void initListener() {
        mBtnConfirm.setOnClickListener(this);
        relayoutDefaultCountry.setOnClickListener(this);
        mTvTitle.setOnClickListener(this);
    }

    @Override
    protected void initUI() {
        // The adapter keeps a reference to countryData itself, not a copy.
        countryAdapter = new CountryAdapter(countryData);
        mListView.setAdapter(countryAdapter);
        mListView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes the listener and drops the pending timeout, so neither reaches this
        // activity after it is destroyed.
        super.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(mLocationListener);
        }
        if (BinatoneApplication.getInstance().mHandler != null && runnableTask != null) {
            BinatoneApplication.getInstance().mHandler.removeCallbacks(runnableTask);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnConfirm) {
            saveCountryConfig();
        } else if (v == relayoutDefaultCountry) {
            if (!TextUtils.isEmpty(currentCountryCode)) {
                SPUtils.save("key_country_code", currentCountryCode);
                selectPos = -1;
                countryAdapter.notifyDataSetChanged();
                mIvHeadSelect.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Confirmation is gated on the stored preference, not on selectPos. It passes after a
     * detection or a list tap and fails once showFailText has cleared the code, in which case a
     * tip asks the user to select a country.
     */
    private void saveCountryConfig() {
        String countryCode = SPUtils.get("key_country_code", "");
        if (TextUtils.isEmpty(countryCode)) {
            DialogUtil.showTips(this, getString(R.string.select_country), 3000);
            return;
        }
        showConfirmDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never closes the screen directly; it runs the same check and confirmation as the
        // confirm button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//按了返回键的操作
            saveCountryConfig();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class CountryAdapter extends BaseAdapter {
        List<Map<String, Object>> datas;

        public CountryAdapter(List<Map<String, Object>> datas) {
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_country_item, null);
                holder = new ViewHolder();
                holder.ivSelectCounty = (ImageView) convertView.findViewById(R.id.iv_select);
                holder.tvSelectCountry = (TextView) convertView.findViewById(R.id.tv_item_county);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each map holds a single entry keyed by the row's code, so the name is fetched with
            // countryCodeKey[position].
            String value = datas.get(position).get(countryCodeKey[position]).toString();
            if (!TextUtils.isEmpty(value)) {
                holder.tvSelectCountry.setText(value);
            }
            // The tick visibility is set in both branches because a recycled row keeps the state
            // of the row it last showed.
            if (position == selectPos) {
                holder.ivSelectCounty.setVisibility(View.VISIBLE);
            } else {
                holder.ivSelectCounty.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class ViewHolder {
            public ImageView ivSelectCounty;
            public TextView tvSelectCountry;

        }
    }

    /**
     * A list tap hides the detected-country tick, ticks the tapped row and stores its code,
     * replacing any detected code in the preference.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            mIvHeadSelect.setVisibility(View.GONE);
            LogUtil.e(TAG, "===选中的国家编码==:" + countryCodeKey[position] + "===选中的国家==：" + countryNameValue[position]);
            selectPos = position;
            countryAdapter.notifyDataSetChanged();
            SPUtils.save("key_country_code", countryCodeKey[position]);
        }
    };

    /**
     * 创建弹出框
     */
    private void showConfirmDialog() {
        String countryName = "";
        // With no list row ticked the detected name is used. If that name is null or empty,
        // because detection never matched, the method returns without a dialog.
        if (selectPos == -1) {
            countryName = localCountryName;
        } else {
            countryName = countryData.get(selectPos).get(countryCodeKey[selectPos]).toString();
        }
        if (TextUtils.isEmpty(countryName)) {
            return;
        }
        final YesNoDialog warnDialog = new YesNoDialog(this);
        StringBuilder sb = new StringBuilder();
        String text = getResources().getString(R.string.choose_confirm);
        // choose_confirm is a format string that takes the country name as its argument.
        sb.append(String.format(text, countryName));
        warnDialog.setInfo(0, sb.toString());
        // The labels are passed as cancel first, then confirm.
        warnDialog.setBtnLabel(R.string.cancel, R.string.confirm);
        // The yes listener only closes the dialog. The no listener is the one that saves the
        // confirmed flag, returns RESULT_OK and finishes.
        warnDialog.setOnYesBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                warnDialog.dismiss();
            }
        });
        warnDialog.setOnNoBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                warnDialog.dismiss();

                SPUtils.save("key_is_confirm_country", true);
                setResult(RESULT_OK);
                finish();
            }
        });
        warnDialog.show();
    }

    private void showLoading(int resid) {
        showLoading(getString(resid));
    }

    /**
     * Reuses one dialog and only updates its message. It cannot be cancelled by back or an outside
     * touch, so the user waits for positioning to end. Nothing is shown once the activity is no
     * longer alive.
     */
    private void showLoading(String msg) {
        if (!ActivityUtil.isActivityAlive(this)) {
            return;
        }
        if (mLoadingDialog != null) {
            mLoadingDialog.setMessage(msg);
            mLoadingDialog.show();

        } else {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setMessage(msg);
            mLoadingDialog.show();
        }

    }

    /**
     * Skipped when the activity is no longer alive, and when the dialog was never created or is
     * already hidden.
     */
    private void hideLoading() {
        if (!ActivityUtil.isActivityAlive(this)) {
            return;
        }
        if (isLoadingDialogShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    private boolean isLoadingDialogShowing() {
        return mLoadingDialog != null && mLoadingDialog.isShowing();
    }

    /**
     * Runs the geocoding request off the UI thread, reading the url field when the background step
     * starts. Its result is handed to setLocationCountryData on the UI thread.
     */
    private class LoadLocationTask extends AsyncTask<Void, Void, GoogleLocationBean> {

        @Override
        protected void onPreExecute() {
            if (!ActivityUtil.isActivityAlive(SelectCountryActivity.this)) {
                return;
            }
            showLoading(R.string.waiting);
        }

        @Override
        protected GoogleLocationBean doInBackground(Void... params) {
            try {
                HashMap<String, Object> map = new HashMap<>();
                // POSTs to the geocoding URL with an empty parameter map. An empty body or any
                // exception yields null, which setLocationCountryData treats as failure.
                String res = NetUtils.post(url, map, true);
                LogUtil.e(TAG, "===获取谷歌地图位置信息==：" + res);
                if (!TextUtils.isEmpty(res)) {
                    Gson gson = new Gson();
                    GoogleLocationBean bean = gson.fromJson(res, GoogleLocationBean.class);
                    return bean;
                }

            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log(TAG + " LoadSceneTask err:" + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(GoogleLocationBean result) {
            super.onPostExecute(result);
            // A task that finishes after the activity is gone drops its result instead of touching
            // views.
            if (!ActivityUtil.isActivityAlive(SelectCountryActivity.this)) {
                return;
            }
            setLocationCountryData(result);

        }
    }


}
