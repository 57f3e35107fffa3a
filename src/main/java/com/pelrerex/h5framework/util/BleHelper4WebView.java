/*
 * Bridges JavaScript in a WebView to Android Bluetooth, covering adapter control, LE scanning, a
 * single GATT connection, and classic bonding and file sending. JavaScript calls the bridge
 * methods with Base64-encoded JSON. Each method decodes it, parses it with Gson into one of the
 * nested request classes, and answers either with a Base64 JSON return value or later by running a
 * JavaScript function whose name came in the request's callback field. One shared instance holds
 * the scan list, the active BluetoothGatt, the connection state and the stored callback names. The
 * GATT callback, the LE scan callback and an adapter-state receiver read that shared state to push
 * events back into the page. The usual order is: open the adapter, register the listener
 * callbacks, start discovery, connect to a scanned deviceId, discover services, then enable
 * notifications or write.
 */
package com.pelrerex.h5framework.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.pelrerex.h5framework.interfs.IProgressListener;
import com.pelrerex.h5framework.interfs.ITopicBle;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Construction is private and goes through getInstance, so every WebView shares one scan list, one
 * GATT connection and one set of callback names. Notification data is also handed to whatever
 * ITopicBle was stored through registerITopicBle.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleHelper4WebView implements CommonBleSocket4Js.IBleJsCallback, ITopicBle{
	private final static String TAG = BleHelper4WebView.class.getSimpleName();
	public final static int REQCODE_OPEN_BLUETOOTH = 8216;  //打开蓝牙对话框requestCode
	private static final byte TYPE_MANUFACTURER_CUSTOM_DATA = (byte) 0xFF;  //蓝牙数据类型
	/**
	 * Flags are sent to JavaScript as bytes, so Gson serializes them as the JSON numbers 1 and 0
	 * rather than true and false.
	 */
	private static final byte TRUE=1;
	private static final byte FALSE=0;
	/**
	 * Template used by formatUUID to widen a 4-hex-digit short UUID into the Bluetooth base UUID,
	 * e.g. "ffe1" becomes "0000ffe1-0000-1000-8000-00805f9b34fb".
	 */
	private static final String UUID_FORMATE = "0000%1$s-0000-1000-8000-00805f9b34fb"; 
	
	/**
	 * Values of the "status" field in callback payloads and in ScanDeviceRsp; 0 also matches an
	 * unset byte field.
	 */
	private static final byte STATUS_SUCCESS=0;
	private static final byte STATUS_FAIL=1;
	
	private Gson gson = new Gson();
	private Context mContext;
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private WebView webView;
	private boolean allowDuplicatesKey;
	private boolean mScanning;
	/**
	 * Minimum number of milliseconds between two deviceFound reports; it is set by
	 * startBluetoothDevicesDiscovery and kept from the previous call when the arguments are empty.
	 */
	private int interval;
	
	private ITopicBle iTopicBle;
	
	/**
	 * Time of the last batch sent to deviceFoundCallback; it is reset to 0 on each new scan, so
	 * the first scan event after starting always reports.
	 */
	private long lastReportTime;
	/**
	 * Index into scannedDevices of the first device not yet reported; it only moves forward, so
	 * each device is reported once per scan.
	 */
	private int startPosition;
	/**
	 * Copy-on-write because the scan callback appends while bridge calls iterate or serialize the
	 * same list.
	 */
	private List<BleDevice> scannedDevices = new CopyOnWriteArrayList<BleDevice>();
	
	
	private static BleHelper4WebView instance;
	/**
	 * Zero-length array used only as the monitor for creating the singleton.
	 */
	private static final byte[] mLock = new byte[0];
	/**
	 * Target of the current or last connection attempt; isConnected asks BluetoothManager about
	 * this device, not about connectState.
	 */
	private BluetoothDevice bluetoothDevice;
	/**
	 * The only GATT client; the GATT callbacks ignore events from any other BluetoothGatt object,
	 * so a replaced connection cannot change state.
	 */
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Set by the GATT callback and by closeBLEConnection; createBLEConnection reads it to skip
	 * reconnecting to an already connected device.
	 */
	private int connectState;
	/**
	 * Scan record of the device being connected, taken from scannedDevices; it becomes null on
	 * disconnect and is what getConnectedBluetoothDevices reports.
	 */
	private BleDevice bleDevice;
	private int bleDataReceiveInterval;
	private String openBluetoothCallback;
	/**
	 * Standard Client Characteristic Configuration descriptor, written to switch notifications on
	 * the remote side.
	 */
	private static final UUID BLE_NOTIFY_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * Each callback field below holds a JavaScript function name stored by the matching
	 * registration method; getCallbackData returns null while a name is empty.
	 */
	private String bleConnectionStateChangedCallback;
	private String discoverServiceAndCharacteristicCallback;
	private String notifyBLECharacteristicValueChangeCallback;
	private String bleDataWriteCallback;
	private String bleDataChangedCallback;
	private String deviceFoundCallback;
	private String mtuCallback;
	/**
	 * Usable payload bytes per write: the default ATT MTU of 23 minus the 3-byte ATT header.
	 * onMtuChanged updates it.
	 */
	private int mtuSize=20;
	private String bluetoothAdapterStateChangeCallback;
	
	private long lastSendBleDataTime=0;
	
	/**
	 * Static, so the flag is shared by every instance; filterInit sets it and filterEnd clears it.
	 */
	private static boolean FILTER_INIT=false;
	/**
	 * Last deviceId requested in createBLEConnection; connect() reuses it to reconnect.
	 */
	String deviceId=null;
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			LogUtil.log("onConnectionStateChange=======status:"+status+",newState:"+newState);
			if(gatt==mBluetoothGatt){
				// Counts as a connection only with a successful status; a connected state with an
				// error status falls through and sends no callback.
				if (newState == BluetoothProfile.STATE_CONNECTED && status==BluetoothGatt.GATT_SUCCESS) {
					connectState=BluetoothProfile.STATE_CONNECTED;
					// bleDevice is set by createBLEConnection before connectGatt, so it names the
					// device being connected.
					String callbackData = getCallbackData(bleConnectionStateChangedCallback, "deviceId", bleDevice.getDeviceId(), "connected", TRUE);
					WebViewHelper.jsCallback(webView, callbackData);
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					connectState=BluetoothProfile.STATE_DISCONNECTED;
					// Uses the GATT's own address because bleDevice may already have been cleared
					// by the adapter-off receiver.
					String callbackData = getCallbackData(bleConnectionStateChangedCallback, "deviceId", gatt.getDevice().getAddress(), "connected", FALSE);
					WebViewHelper.jsCallback(webView, callbackData);
					// Clearing and closing here releases the client, so the next
					// createBLEConnection starts a new GATT; later events from the closed object
					// fail the gatt==mBluetoothGatt check.
					bleDevice=null;
					if (mBluetoothGatt != null) {
						mBluetoothGatt.close();
						mBluetoothGatt = null;
					}
				}
			}
		}
		
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if(gatt==mBluetoothGatt&&status==BluetoothGatt.GATT_SUCCESS){
				LogUtil.log("onServicesDiscovered success android sdk:"+Build.VERSION.SDK_INT);
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
					// Maps each service UUID string to the UUID strings of its characteristics,
					// e.g. {"0000180a-...":["00002a29-..."]}; a repeated service UUID overwrites
					// the earlier entry.
					Map<String, List<String>> callbackData=new HashMap<String, List<String>>();
					List<BluetoothGattService> services = gatt.getServices();
					int serviceSize = services.size();
					for(int i=0;i<serviceSize;i++){
						BluetoothGattService service = services.get(i);
						String serviceUUID = service.getUuid().toString();
						List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
						int chaSize= characteristics==null?0:characteristics.size();
						List<String> characterUUIDs =new ArrayList<String>();
						for(int j=0;j<chaSize;j++){
							BluetoothGattCharacteristic ch =characteristics.get(j);
							characterUUIDs.add(ch.getUuid().toString());
						
						}
						callbackData.put(serviceUUID, characterUUIDs);
						
					}
					// Four arguments form two key/value pairs, so getCallbackData sends a JSON
					// object with "success" and "data" keys.
					String data = getCallbackData(discoverServiceAndCharacteristicCallback, "success",TRUE,"data", callbackData);
					WebViewHelper.jsCallback(webView, data);
				}else{
					String data = getCallbackData(discoverServiceAndCharacteristicCallback, "success",TRUE);
					WebViewHelper.jsCallback(webView, data);
				}
				
			}else{
				// Also reached when the event comes from a GATT other than mBluetoothGatt, which
				// reports failure to the page.
				String data=getCallbackData(discoverServiceAndCharacteristicCallback, "success",FALSE);
				WebViewHelper.jsCallback(webView, data);
				LogUtil.log("onServicesDiscovered==============fail");	
			}
		}
		
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
		
		}
		
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			if(gatt==mBluetoothGatt){
				// Final so the UI-thread Runnable below can capture the same bytes that were sent
				// to JavaScript.
				final byte[] data = characteristic.getValue();
				LogUtil.log("onCharacteristicChanged data:"+Arrays.toString(data));
				// Gson writes the byte array as a JSON array of numbers and the UUIDs in their
				// string form.
				String callbackData = getCallbackData(bleDataChangedCallback, "deviceId",bleDevice.getDeviceId(), "serviceId",characteristic.getService().getUuid(), "characteristicId", characteristic.getUuid(),"value", data);
				WebViewHelper.jsCallback(webView, callbackData);
				// The ITopicBle listener is called on the UI thread only when the context is an
				// Activity; otherwise it is not called at all.
				if(mContext instanceof Activity){
					((Activity)mContext).runOnUiThread(new Runnable() {
						public void run() {
							if(iTopicBle!=null){
								iTopicBle.handleBleData(data);
							}
						}
					});
					
				}
			}
		}
		
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			LogUtil.log("onCharacteristicWrite=======status:"+status);
			if(gatt==mBluetoothGatt){
				// errMsg is the numeric GATT status as text on failure; on success it is null, and
				// Gson leaves null map values out of the JSON by default.
				boolean success=status==BluetoothGatt.GATT_SUCCESS?true:false;
				String errMsg=success?null:String.valueOf(status);
				String data = getCallbackData(bleDataWriteCallback,"deviceId", bleDevice.getDeviceId(), "serviceId",characteristic.getService().getUuid(), "characteristicId",characteristic.getUuid(), "success",success?TRUE:FALSE,"errorMsg",errMsg);
				WebViewHelper.jsCallback(webView, data);
			}
		}
	
		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
			 	super.onMtuChanged(gatt, mtu, status);
			 	LogUtil.log(TAG+" onLeScan--------onMtuChanged:"+mtu);
			 	if(status==BluetoothGatt.GATT_SUCCESS){
			 		// Subtracts the 3-byte ATT header, e.g. a granted MTU of 185 gives mtuSize
			 		// 182, which getBluetoothMTU then reports.
			 		mtuSize=mtu-3;
			 		String data = getCallbackData(mtuCallback, "status",TRUE,"mtu", mtuSize);
					WebViewHelper.jsCallback(webView, data);	
			 	}else{
			 		// On failure the stored mtuSize is left unchanged, while the page is told 0.
			 		String data= getCallbackData(mtuCallback, "status",FALSE,"mtu", 0);
					WebViewHelper.jsCallback(webView, data);	
			 	}
		 }
		 
		
	};
	
	
	/**
	 * Records each address only on its first sighting, so later name, RSSI or advertising data for
	 * the same device are not updated. Reports go out in batches throttled by interval.
	 */
	private BluetoothAdapter.LeScanCallback scanCallback=new BluetoothAdapter.LeScanCallback(){
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			String name=device.getName();
			BleDevice scannedDevice=null;
			Iterator<BleDevice> it = scannedDevices.iterator();
			while(it.hasNext()){
				BleDevice dev = it.next();
				if(dev.getDeviceId().equals(device.getAddress())){
					scannedDevice=dev;
					break;
				}
			}
			if(scannedDevice==null){
				scannedDevice=new BleDevice();
				scannedDevice.setName(name);
				scannedDevice.setDeviceId(device.getAddress());
				scannedDevice.setRSSI(rssi);
				// Keeps only the manufacturer-specific data structures (AD type 0xFF) of the
				// advertisement as advertisData.
				parseScanRecord(scannedDevice, scanRecord, TYPE_MANUFACTURER_CUSTOM_DATA);
				scannedDevices.add(scannedDevice);
			}
			long now = System.currentTimeMillis();
			// With interval 1000, events at 0 ms and 400 ms both report, because lastReportTime
			// starts at 0. Devices found up to 1400 ms are held back, and the next event after
			// that sends them together. A device found in the last window waits until some later
			// scan event arrives.
			if(now-lastReportTime>interval){
				lastReportTime=now;
				List<BleDevice> reportDeviceList=new ArrayList<BleDevice>();
				// Drains every device added since the last report, including ones added by earlier
				// throttled events.
				while(startPosition<scannedDevices.size()){
					reportDeviceList.add(scannedDevices.get(startPosition));
					startPosition++;
				}
				// Skips the call when nothing new was found, so deviceFoundCallback only ever
				// receives non-empty lists.
				if(reportDeviceList.size()>0){
					String data = getCallbackData(deviceFoundCallback, "devices", reportDeviceList);
					WebViewHelper.jsCallback(webView, data);	
				}
			}
		}
	};
	
	private ParingReceived mReceiver;
	
	/**
	 * Registered on the application context in the constructor and never unregistered, so it
	 * follows adapter state for the life of the process.
	 */
	private BroadcastReceiver btReceiver =new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case BluetoothAdapter.ACTION_STATE_CHANGED:
				// A missing extra gives 0, which matches neither STATE_ON nor STATE_OFF; the
				// TURNING states are also ignored.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				switch (state) {
				case BluetoothAdapter.STATE_ON:
					if (!TextUtils.isEmpty(bluetoothAdapterStateChangeCallback)){										
						String data = getCallbackData(bluetoothAdapterStateChangeCallback, "available", TRUE);
						LogUtil.log(TAG+" bluetooth on----------data:"+data);
						WebViewHelper.jsCallback(webView, data);
					}
					break;
				case  BluetoothAdapter.STATE_OFF:
					if(!TextUtils.isEmpty(bluetoothAdapterStateChangeCallback)){					
						String data = getCallbackData(bluetoothAdapterStateChangeCallback, "available", FALSE);
						// bleDevice is cleared only inside this branch, that is only while a
						// state-change listener is registered.
						bleDevice=null;
						LogUtil.log(TAG+" bluetooth off----------data:"+data);
						WebViewHelper.jsCallback(webView, data);
					}
					
					break;
				}
				
				break;

		
			default:
				break;
			}
		}
	};
	
	/**
	 * Looks up the framework's status_bar_height dimension by name; returns 0 when the resource id
	 * is not found.
	 */
	private static int getStatusBarHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Takes its context from the first WebView passed to getInstance; the adapter receiver is
	 * registered on the application context so it does not depend on that page.
	 */
	private BleHelper4WebView(WebView webView) {
		this.webView = webView;
		this.mContext = webView.getContext();
		mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		mContext.getApplicationContext().registerReceiver(btReceiver, intentFilter);
		LogUtil.log(TAG+" new instance regist receiver-----------");
		
	}

	/**
	 * Double-checked creation under mLock. Every later call with a non-null WebView rebinds
	 * webView and mContext, so callbacks go to the most recent page, while the receiver from the
	 * first construction stays registered.
	 */
	public static BleHelper4WebView getInstance(WebView webView) {
		if (instance == null) {
			synchronized (mLock) {
				if (instance == null) {
					instance = new BleHelper4WebView(webView);
				}
			}
		}
		if(webView!=null){
			instance.webView=webView;
			instance.mContext=webView.getContext();
		}
		return instance;
	}

	public WebView getWebView() {
		return this.webView;
	}

	/**
	 * Passes the Base64 of the bare address, not of JSON; closeBLEConnection only checks that the
	 * decoded text is non-empty, so this still disconnects.
	 */
	public void releaseResource() {
		String deviceId=bleDevice==null?"":bleDevice.deviceId;
		LogUtil.log(TAG+" releaseResource deviceId:"+deviceId);
		if(!TextUtils.isEmpty(deviceId)){
			closeBLEConnection(encodeToBase64(deviceId));
		}
	
	}
	
	public void registerITopicBle(ITopicBle iTopicBle){
		this.iTopicBle=iTopicBle;
	}

	/**
	 * Null or empty input is returned unchanged; otherwise the decoded bytes become a String in
	 * the platform default charset.
	 */
	public static String decodeFromBase64(String base64Code) {
		String result=base64Code;
		if(!TextUtils.isEmpty(base64Code)){
			byte[] bytes=Base64Utils.decode(base64Code);
			result=new String(bytes);
		}
		return result;
	}
	
	/**
	 * Returns "" for null or empty text; otherwise encodes the text's default-charset bytes.
	 */
	public static String encodeToBase64(String text) {
		if(!TextUtils.isEmpty(text)){
			return Base64Utils.encode(text.getBytes());
		}
		return "";
	}
	
	/**
	 * The no-argument bridge variants forward null, which sends no callback.
	 */
	@JavascriptInterface
	public void initializeBluetoothAdapter(){
		this.initializeBluetoothAdapter(null);
	}
	@JavascriptInterface
	@Override
	public void initializeBluetoothAdapter(String args) {
		LogUtil.log("initializeBluetoothAdapter==========args:" + args);
		if (!TextUtils.isEmpty(args)) {
			final String decodedArgs = decodeFromBase64(args);
			if (!TextUtils.isEmpty(decodedArgs)) {
				BaseReqData baseReq = gson.fromJson(decodedArgs, BaseReqData.class);
				String callbackData = getCallbackData(baseReq.getCallback(),
						"status", STATUS_SUCCESS);
				WebViewHelper.jsCallback(webView, callbackData);
			}
		}
	}

	@JavascriptInterface
	public void openBluetoothAdapter(){
		this.openBluetoothAdapter(null);
	}
	
	@JavascriptInterface
	@Override
	public void openBluetoothAdapter(String args) {
		final String decodedArgs=decodeFromBase64(args);
		// isBluetoothOpen is evaluated here for the log and again for the decision, so the adapter
		// state is read twice.
		LogUtil.log("openBluetoothAdapter=========args:"+decodedArgs+",isOpen:"+isBluetoothOpen());
		if(!TextUtils.isEmpty(decodedArgs)){
			BaseReqData baseReq = gson.fromJson(decodedArgs, BaseReqData.class);
			this.openBluetoothCallback=baseReq.getCallback();
		}
		if(isBluetoothOpen()){
			String callbackData = getCallbackData(openBluetoothCallback, "status", STATUS_SUCCESS);
			WebViewHelper.jsCallback(webView, callbackData);
		}else{
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			if(mContext instanceof Activity){
				((Activity)mContext).startActivityForResult(enableBtIntent, REQCODE_OPEN_BLUETOOTH);
			}
		}
	}

	@JavascriptInterface
	@Override
	public void closeBluetoothAdapter(){
		this.closeBluetoothAdapter(null);
	}
	@JavascriptInterface
	@Override
	public void closeBluetoothAdapter(String args) {
		mBluetoothAdapter.disable();
		String decodedArgs = decodeFromBase64(args);
		LogUtil.log("closeBluetoothAdapter===========args:"+decodedArgs);
		if (!TextUtils.isEmpty(decodedArgs)) {
			BaseReqData baseReq = gson.fromJson(decodedArgs, BaseReqData.class);
			String callbackData = getCallbackData(baseReq.getCallback(),
					"status", STATUS_SUCCESS);
			WebViewHelper.jsCallback(webView, callbackData);
		}
	
	}
	
	@JavascriptInterface
	@Override
	public void onBluetoothAdapterStateChange(String args) {
		final String decodedArgs=decodeFromBase64(args);
		LogUtil.log(TAG+" onBluetoothAdapterStateChange str:"+decodedArgs);
		if(!TextUtils.isEmpty(decodedArgs)){
			BaseReqData baseReq = gson.fromJson(decodedArgs, BaseReqData.class);
			String callback = baseReq.getCallback();
			if(!TextUtils.isEmpty(callback)){
				bluetoothAdapterStateChangeCallback=callback;
			}
		}
	}
	
	@JavascriptInterface
	@Override
	public String getBluetoothAdapterState() {
		if (!isSupportBle()){
			return encodeToBase64(gson.toJson(BluetoothState.UNSUPPORT));
		}else if (isBluetoothOpen()){
			return encodeToBase64(gson.toJson(BluetoothState.ENABLE));
		}else{
			return encodeToBase64(gson.toJson(BluetoothState.DISABLE));
		}
	}

	@JavascriptInterface
	@Override
	public String getSystemInfoSync() {
		SystemInfo systemInfo=new SystemInfo();
		systemInfo.setBrand(Build.BRAND);
		systemInfo.setModel(Build.MODEL);
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		int height = metric.heightPixels;
		systemInfo.setPixelRatio(metric.density);
		systemInfo.setScreenWidth(width);
		systemInfo.setScreenHeight(height);
		systemInfo.setWindowWidth(width);
		systemInfo.setWindowHeight(height);
		systemInfo.setStatusBarHeight(getStatusBarHeight(mContext));
		systemInfo.setSystem(Build.VERSION.RELEASE);
		systemInfo.setPlatform(0);
		systemInfo.setSDKVersion(1.0f);
		return encodeToBase64(gson.toJson(systemInfo));
	}
	

	@Override
	public void filterInit(String args) {
		final String decodedArgs=decodeFromBase64(args);
		String callback=null;
		if(!TextUtils.isEmpty(decodedArgs)){
			BaseReqData baseReq = gson.fromJson(decodedArgs, BaseReqData.class);
			callback=baseReq.getCallback();
		}
		if(!FILTER_INIT){
			FILTER_INIT=true;
		}
		if(!TextUtils.isEmpty(callback)){
			String callbackData = getCallbackData(callback, "status", STATUS_SUCCESS);
			WebViewHelper.jsCallback(webView, callbackData);
		}
	}

	@Override
	public void filterParse(String args) {
		final String decodedArgs=decodeFromBase64(args);
		LogUtil.log(TAG+" filterParse str:"+decodedArgs);

	}

	@Override
	public void filterEnd(String args) {
		final String decodedArgs=decodeFromBase64(args);
		String callback=null;
		if(!TextUtils.isEmpty(decodedArgs)){
			BaseReqData baseReq = gson.fromJson(decodedArgs, BaseReqData.class);
			callback=baseReq.getCallback();
		}
		if(FILTER_INIT){
			FILTER_INIT=false;
		}
		if(!TextUtils.isEmpty(callback)){
			String callbackData = getCallbackData(callback, "status", STATUS_SUCCESS);
			WebViewHelper.jsCallback(webView, callbackData);
		}
	}

	@Override
	public void createBond(String args) {
		final String decodedArgs=decodeFromBase64(args);
		LogUtil.log(TAG+" createBond str:"+decodedArgs);
		if(!TextUtils.isEmpty(decodedArgs)){
			BTDeviceReqData reqData = gson.fromJson(decodedArgs, BTDeviceReqData.class);
			LogUtil.log(TAG+" createBond reqData:"+reqData);
			final short deviceType = reqData.getDeviceType();
			// Uppercased because BluetoothAdapter.checkBluetoothAddress accepts only uppercase hex
			// digits; a null address becomes "" and fails that check.
			final String btAddress = reqData.getBtAddress()==null?"":reqData.getBtAddress().toUpperCase();
			final float newVerCode = reqData.getNewVerCode();
			final String callback = reqData.getCallback();
			final BluetoothDevice bluetoothDevice;
			if (!BluetoothAdapter.checkBluetoothAddress(btAddress)) {
				LogUtil.log(TAG+" createBond param err");
				String callbackData = getCallbackData(callback, "status", BluetoothErrorCode.PARAM_ERROR);
				WebViewHelper.jsCallback(webView, callbackData);	
			}else{
				LogUtil.log(TAG+" createBond isBluetoothOpen:"+isBluetoothOpen());
				if(isBluetoothOpen()){
					BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
					bluetoothDevice = adapter.getRemoteDevice(btAddress);
					LogUtil.log(TAG+" createBond bluetoothDevice:"+bluetoothDevice);
					if (bluetoothDevice != null) {
						LogUtil.log(TAG+" createBond device state----------" + bluetoothDevice.getBondState());
						if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
							String callbackData = getCallbackData(callback, "status", BluetoothErrorCode.OK);
							WebViewHelper.jsCallback(webView, callbackData);
							LogUtil.log(TAG+" check bound----------ok");
						} else {
							// The polling below sleeps for up to about a minute, so it runs off
							// the calling bridge thread.
							new Thread() {
								public void run() {
									super.run();
									boolean bondRes = false;
									// A pairing-request receiver is installed only for these
									// deviceType and version-threshold pairs; other devices pair
									// through the normal system flow.
									if ((deviceType == 11 && newVerCode >= 1.13f)
											|| (deviceType == 24 && newVerCode >= 0.33f)) {
										mReceiver = new ParingReceived(bluetoothDevice);
										final IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST);
										// Maximum priority lets ParingReceived see the ordered
										// pairing broadcast before lower-priority receivers, so it
										// can abort it.
										intentFilter.setPriority(Integer.MAX_VALUE);
										mContext.registerReceiver(mReceiver, intentFilter);
									}
									try {
										// The first bond attempt is made only from BOND_NONE, so a
										// pairing already in progress is left alone.
										if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
											bondRes = BluetoothUtil.createBond(bluetoothDevice);
										}
										LogUtil.log(TAG+" bound----------bondRes:" + bondRes);
									} catch (Exception e1) {
										e1.printStackTrace();
										LogUtil.log(TAG+" bound fail----------"+ e1.getMessage());
									}
									LogUtil.log(TAG+" wait bound state----------:" + bluetoothDevice.getBondState());
									// The loop runs while count >= 0 and sleeps 100 ms each time,
									// so it waits up to 601 x 100 ms, about 60 s. At count 600,
									// 500, ..., 0 it retries createBond if the state has fallen
									// back to BOND_NONE, which is at most 7 retries.
									int count = 600;
									while (bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED && count >= 0) {
										if (count % 100 == 0) {
											LogUtil.log(TAG+" check bound count:"+ count+ ",state:"+ bluetoothDevice.getBondState());
											if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
												try {
													bondRes = BluetoothUtil.createBond(bluetoothDevice);
												} catch (Exception e) {
													e.printStackTrace();
													bondRes = false;
												}
												LogUtil.log(TAG+" check bound----------bondRes:" + bondRes);
											}
										}
										count--;
										SystemClock.sleep(100);
									}
									// The reply depends only on the final bond state; bondRes is
									// just logged.
									if (bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
										String callbackData = getCallbackData(callback, "status",BluetoothErrorCode.SYSTEM_ERROR);
										WebViewHelper.jsCallback(webView, callbackData);
										LogUtil.log(TAG+" bound fail-------");
									} else {
										String callbackData = getCallbackData(callback, "status",BluetoothErrorCode.OK);
										WebViewHelper.jsCallback(webView, callbackData);
										LogUtil.log(TAG+" bound succ-------");
									}

									// Unregistered after the wait on both outcomes, so the pairing
									// receiver lives only for this attempt.
									if (mReceiver != null) {
										mContext.unregisterReceiver(mReceiver);
										mReceiver = null;
									}
								}
							}.start();
						}
					} else {
						String callbackData = getCallbackData(callback, "status", BluetoothErrorCode.NO_DEVICE);
						WebViewHelper.jsCallback(webView, callbackData);	
					}
				}else{
					String callbackData = getCallbackData(callback, "status", BluetoothErrorCode.NOT_AVAILABLE);
					WebViewHelper.jsCallback(webView, callbackData);	
				}
			}
		}
	}

	@Override
	public void sendDataByTraditionalBT(String args) {
		final String decodedArgs=decodeFromBase64(args);
		LogUtil.log(TAG+" sendDataByTraditionalBT str:"+decodedArgs);
		if(!TextUtils.isEmpty(decodedArgs)){
			FirmwareReqData reqData = gson.fromJson(decodedArgs, FirmwareReqData.class);
			final String fileName = reqData.getFileName();
			// Unlike createBond, the address is not uppercased, so a lowercase address fails
			// checkBluetoothAddress and gets PARAM_ERROR.
			final String btAddress = reqData.getBtAddress();
			final String fileUUID = reqData.getFileUUID();
			final byte[] data = reqData.getData();
			final String callback = reqData.getCallback();
			if (isBluetoothOpen()) {
				if (!BluetoothAdapter.checkBluetoothAddress(btAddress)
						|| TextUtils.isEmpty(fileUUID)) {
					String callbackData = getCallbackData(callback, "status",
							BluetoothErrorCode.PARAM_ERROR);
					WebViewHelper.jsCallback(webView, callbackData);
				} else {
					BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
					final BluetoothDevice bluetoothDevice = adapter.getRemoteDevice(btAddress);
					if (bluetoothDevice != null) {
						// Requires an existing bond; an unbonded device gets NO_CONNECTION instead
						// of starting pairing.
						if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
							new Thread() {
								public void run() {
									super.run();
									BluetoothSocket socket = null;
									try {
										// UUID.fromString throws on a malformed fileUUID; it is
										// caught and leaves socket null, which leads to
										// SYSTEM_ERROR.
										socket = bluetoothDevice.createInsecureRfcommSocketToServiceRecord(UUID.fromString(fileUUID));
									} catch (Exception e) {
										e.printStackTrace();
										LogUtil.log(TAG+" open system bt socket fail");
									}
									LogUtil.log(TAG+" socket:"+(socket==null));
									if (socket != null) {
										try {
											LogUtil.log(TAG+" system bt socket connect suc");
											socket.connect();
											OutputStream outputStream = socket.getOutputStream();
											InputStream inputStream = socket.getInputStream();
											ObexUtil obexUtil = new ObexUtil(inputStream,
													outputStream);
											boolean sendRes = obexUtil.sendData(fileName,
													data, new IProgressListener() {
														@Override
														public void onProgressChanged(
																int progress) {
															String callbackData = getCallbackData(callback, "status",BluetoothErrorCode.OK, "progress", progress);
															WebViewHelper.jsCallback(webView, callbackData);
														}
													});
											LogUtil.log(TAG+" send file sendRes-------"+sendRes);
											// The streams and socket are closed on the normal path
											// as well; after an exception only the socket is
											// closed.
											inputStream.close();
											outputStream.close();
											socket.close();
											if (!sendRes) {
												String callbackData = getCallbackData(callback, "status", BluetoothErrorCode.SYSTEM_ERROR);
												WebViewHelper.jsCallback(webView, callbackData);
											}
										} catch (Exception e) {
											e.printStackTrace();
											LogUtil.log(TAG+" socket connect fail-------e:"+e.getMessage());
											try {
												socket.close();
											} catch (Exception e2) {
												e2.printStackTrace();
											}
											String callbackData = getCallbackData(callback, "status", BluetoothErrorCode.SYSTEM_ERROR);
											WebViewHelper.jsCallback(webView, callbackData);
										}
									} else {
										String callbackData = getCallbackData(callback, "status", BluetoothErrorCode.SYSTEM_ERROR);
										WebViewHelper.jsCallback(webView, callbackData);
									}
								}
							}.start();
						} else {
							String callbackData = getCallbackData(callback,"status", BluetoothErrorCode.NO_CONNECTION);
							WebViewHelper.jsCallback(webView, callbackData);
						}
					} else {
						String callbackData = getCallbackData(callback,
								"status", BluetoothErrorCode.NO_DEVICE);
						WebViewHelper.jsCallback(webView, callbackData);
					}
				}
			} else {
				String callbackData = getCallbackData(callback, "status",BluetoothErrorCode.NOT_AVAILABLE);
				WebViewHelper.jsCallback(webView, callbackData);
			}
		}
	}

	private boolean isSupportBle(){
		// Asks PackageManager whether the device declares the Bluetooth LE feature; this is
		// independent of whether the adapter is on.
		return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}
	
	/**
	 * False when the device has no adapter (mBluetoothAdapter null) as well as when it is off.
	 */
	public boolean isBluetoothOpen() {
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			return true;
		} else {
			return false;
		}
	}

	@JavascriptInterface
	@Override
	public String startBluetoothDevicesDiscovery(String args) {
		final String decodedArgs=decodeFromBase64(args);
		LogUtil.log(TAG+" startBluetoothDevicesDiscovery str:"+decodedArgs+",mScanning:"+mScanning+",bleOpen:"+isBluetoothOpen());
		LogUtil.log(TAG+" startBluetoothDevicesDiscovery brand:"+Build.BRAND+",model:"+Build.MODEL+",sdkLevel:"+Build.VERSION.SDK_INT+",release:"+Build.VERSION.RELEASE+",appVerCode:1000003,locationServiceOpen:"+isLocationEnabled());
		List<String> serviceUUIDs=null;
		if(!TextUtils.isEmpty(decodedArgs)){
			DeviceDiscoveryReqData reqData = gson.fromJson(decodedArgs, DeviceDiscoveryReqData.class);
			serviceUUIDs=reqData.getServices();
			allowDuplicatesKey=reqData.isAllowDuplicatesKey();
			interval=reqData.getInterval();
		}
		ScanDeviceRsp deviceRsp=new ScanDeviceRsp();
		if(!isBluetoothOpen()){
			deviceRsp.setBleState(BluetoothState.DISABLE);
			deviceRsp.setStatus(STATUS_FAIL);
		}else if(mScanning){
			deviceRsp.setBleState(BluetoothState.ENABLE);
			deviceRsp.setStatus(STATUS_FAIL);
		}else{
			mScanning=true;
			// Clearing the list and resetting startPosition together keeps the report index in
			// step with the new list; the previous scan's devices can no longer be connected.
			scannedDevices.clear();
			lastReportTime=0;
			startPosition=0;
			
			// service filters are read but the scan is not restricted to them
			mBluetoothAdapter.startLeScan(scanCallback);
			deviceRsp.setBleState(BluetoothState.ENABLE);
			deviceRsp.setStatus(STATUS_SUCCESS);
		}
		
		return encodeToBase64(gson.toJson(deviceRsp));
	}

	@JavascriptInterface
	@Override
	public void onBluetoothDeviceFound(String args){
		final String decodedArgs=decodeFromBase64(args);
		if(!TextUtils.isEmpty(decodedArgs)){
			BaseReqData baseReq = gson.fromJson(decodedArgs, BaseReqData.class);
			deviceFoundCallback=baseReq.getCallback();
			
		}
	}

	@JavascriptInterface
	@Override
	public String stopBluetoothDevicesDiscovery(){
		ScanDeviceRsp stopRsp=new ScanDeviceRsp();
		if(!isBluetoothOpen()){
			stopRsp.setBleState(BluetoothState.DISABLE);
		}else{
			stopRsp.setBleState(BluetoothState.ENABLE);
		}
		LogUtil.log(TAG+" stopBluetoothDevicesDiscovery mScanning:"+mScanning+",bleOpen:"+isBluetoothOpen());
		if(mScanning){
			mScanning=false;
			mBluetoothAdapter.stopLeScan(scanCallback);
		}else{
			stopRsp.setStatus(STATUS_FAIL);
		}
		
		return encodeToBase64(gson.toJson(stopRsp));
	}

	@JavascriptInterface
	@Override
	public String getBluetoothDevices() {		
		// Returns every device found in the current or last scan, reported or not.
		return Base64Utils.encode((gson.toJson(scannedDevices).getBytes()));
	}
 
	@JavascriptInterface
	@Override
	public String getConnectedBluetoothDevices(){
		List<BleDevice> deviceList=new ArrayList<BleDevice>();
		if(bleDevice!=null){
			deviceList.add(bleDevice);
		}
		return encodeToBase64(gson.toJson(deviceList));
	}
	
	@JavascriptInterface
	@Override
	public String createBLEConnection(String args) {
		final String decodedArgs=decodeFromBase64(args);
		
		LogUtil.log(TAG+" createBLEConnection args:"+decodedArgs);
		if(!TextUtils.isEmpty(decodedArgs)){
			BaseDeviceReqData reqData = gson.fromJson(decodedArgs,BaseDeviceReqData.class);
			// Stored even when the checks below fail, so connect() later retries this id.
			deviceId = reqData.getDeviceId();
			if (!isSupportBle()) {
				return encodeToBase64(gson.toJson(BluetoothErrorCode.SYSTEM_NOT_SUPPORT));
			} else if (!isBluetoothOpen()) {
				return encodeToBase64(gson.toJson(BluetoothErrorCode.NOT_AVAILABLE));
			} else if (bleDevice != null
					&& bleDevice.deviceId.equals(deviceId)
					&& connectState == BluetoothProfile.STATE_CONNECTED) {
				return encodeToBase64(gson.toJson(BluetoothErrorCode.OK));
			}else{
				// Overwritten before the check, so a failed lookup leaves bleDevice null and
				// getConnectedBluetoothDevices then returns an empty list.
				bleDevice=getScannedBleDevice(deviceId);
				bluetoothDevice = mBluetoothAdapter.getRemoteDevice(deviceId);
				if(bleDevice==null||bluetoothDevice==null){
					return encodeToBase64(gson.toJson(BluetoothErrorCode.NO_DEVICE));
				}else{
					// The old client is closed and then replaced; any late events from it fail the
					// gatt==mBluetoothGatt check in the callback.
					if(mBluetoothGatt!=null){
						mBluetoothGatt.close();
					}
					// autoConnect is false, so Android makes a direct connection attempt instead
					// of waiting for the device to appear.
					mBluetoothGatt = bluetoothDevice.connectGatt(mContext, false, mGattCallback);
					LogUtil.log(TAG+" createBLEConnection gatt:"+mBluetoothGatt);
					return encodeToBase64(gson.toJson(BluetoothErrorCode.OK));
				}
			}
		}
		return encodeToBase64(gson.toJson(BluetoothErrorCode.PARAM_ERROR));
	}
	
	/**
	 * Linear search by address; returns null if the device was not seen in the current scan list.
	 */
	private BleDevice getScannedBleDevice(String deviceId){
		Iterator<BleDevice> it = scannedDevices.iterator();
		while(it.hasNext()){
			BleDevice bleDevice = it.next();
			if(bleDevice.getDeviceId().equals(deviceId)){
				return bleDevice;
			}
		}
		return null;
	}

	@JavascriptInterface
	@Override
	public String closeBLEConnection(String args) {
		final String decodedArgs=decodeFromBase64(args);
		LogUtil.log(TAG+" closeBLEConnection str:"+decodedArgs);
		if(!TextUtils.isEmpty(decodedArgs)){
			int state = checkBluetoothState();
			LogUtil.log(TAG+" closeBLEConnection state:"+state);
			if (state == BluetoothErrorCode.SYSTEM_NOT_SUPPORT
					|| state == BluetoothErrorCode.NOT_AVAILABLE) {
				return encodeToBase64(gson.toJson(state));
			}else{
				LogUtil.log(TAG+" closeBLEConnection gatt:"+mBluetoothGatt);
				if(mBluetoothGatt != null){
					mBluetoothGatt.disconnect();
				}
				// Set at once so createBLEConnection's already-connected shortcut cannot fire
				// before the disconnect event arrives.
				connectState=BluetoothProfile.STATE_DISCONNECTED;
			}
			return encodeToBase64(gson.toJson(BluetoothErrorCode.OK));
		}
		return encodeToBase64(gson.toJson(BluetoothErrorCode.PARAM_ERROR));
	}
	@JavascriptInterface
	@Override
	public void onBLEConnectionStateChange(String args) {
		final String decodedArgs=decodeFromBase64(args);
		if(!TextUtils.isEmpty(decodedArgs)){
			BaseReqData baseReq = gson.fromJson(decodedArgs, BaseReqData.class);
			bleConnectionStateChangedCallback=baseReq.getCallback();
		}
	}
	@JavascriptInterface
	@Override
	public String discoverBLEServerAndCharacteristic(String args) {
		final String decodedArgs=decodeFromBase64(args);
		LogUtil.log("discoverBLEServerAndCharacteristic=======args:"+decodedArgs);
		if(!TextUtils.isEmpty(decodedArgs)){
			DiscoverServiceAndCharacteristicReqData bleReq = gson.fromJson(decodedArgs, DiscoverServiceAndCharacteristicReqData.class);
			discoverServiceAndCharacteristicCallback=bleReq.getCallback();
			
		}
		int state = checkBluetoothState();
		if (state != BluetoothErrorCode.OK) {
			return encodeToBase64(gson.toJson(state));
		}else{
			// The result arrives asynchronously in onServicesDiscovered.
			mBluetoothGatt.discoverServices();
		}
		return encodeToBase64(gson.toJson(BluetoothErrorCode.OK));
	}
	
	/**
	 * Checks run in a fixed order, so LE support is reported before adapter state, and adapter
	 * state before connection state.
	 */
	private int checkBluetoothState(){
		if (!isSupportBle()) {
			return BluetoothErrorCode.SYSTEM_NOT_SUPPORT;
		} else if (!isBluetoothOpen()) {
			return BluetoothErrorCode.NOT_AVAILABLE;
		}else if (!isConnected()) {
			return BluetoothErrorCode.NO_CONNECTION;
		}
		return BluetoothErrorCode.OK;
	}
	
	public boolean isConnected() {
		// Asks the system for the live GATT connection state of bluetoothDevice, so it can differ
		// from connectState while a connect or disconnect is in progress.
		if (bluetoothDevice != null && mBluetoothManager.getConnectionState(bluetoothDevice, BluetoothGatt.GATT) ==BluetoothProfile.STATE_CONNECTED) {
			return true;
		} else {
			return false;
		}
	}
	@JavascriptInterface
	@Override
	public String notifyBLECharacteristicValueChange(String args) {
		int state = checkBluetoothState();
		if(state!=BluetoothErrorCode.OK){
			return encodeToBase64(gson.toJson(state));
		}else{
			final String decodedArgs=decodeFromBase64(args);
			LogUtil.log("notifyBLECharacteristicValueChange========args:"+decodedArgs);
			String serviceId=null;
			String characteristicId=null;
			byte notifyState=0;
			if(!TextUtils.isEmpty(decodedArgs)){
				BleDeviceNotifyReqData notifyData = gson.fromJson(decodedArgs, BleDeviceNotifyReqData.class);
				serviceId=formatUUID(notifyData.getServiceId());
				characteristicId=formatUUID(notifyData.getCharacteristicId());
				// A state of 1 enables notifications; any other value, including the default 0,
				// disables them.
				notifyState=notifyData.getState();
				notifyBLECharacteristicValueChangeCallback=notifyData.getCallback();
			}
			// Also reached when the arguments were empty, because both ids then stay null.
			if (TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(characteristicId)) {
				return encodeToBase64(gson.toJson(BluetoothErrorCode.PARAM_ERROR));
			}else{
				BluetoothGattService notifyService = mBluetoothGatt.getService(UUID.fromString(serviceId));
				LogUtil.log("notifyBLECharacteristicValueChange notifyService:"+(notifyService==null));
				if(notifyService==null){
					return encodeToBase64(gson.toJson(BluetoothErrorCode.NO_SERVICE));
				}else{
					BluetoothGattCharacteristic gcNotify = notifyService.getCharacteristic(UUID.fromString(characteristicId));
					LogUtil.log("notifyBLECharacteristicValueChange gcNotify:"+(gcNotify==null));
					if(gcNotify==null){
						return encodeToBase64(gson.toJson(BluetoothErrorCode.NO_CHARACTERISTIC));
					}else{
						int properties = gcNotify.getProperties();
						// Only PROPERTY_NOTIFY is tested here; PROPERTY_INDICATE is not.
						boolean notifyOrIndicate=(properties&BluetoothGattCharacteristic.PROPERTY_NOTIFY)>0;
						
						if(notifyOrIndicate){
							LogUtil.log("notifyBLECharacteristicValueChange state:"+notifyState);
							setCharacteristicNotification(gcNotify, notifyState==1);
							return encodeToBase64(gson.toJson(BluetoothErrorCode.OK));
						}else{
							int characterSize=0;
							List<BluetoothGattCharacteristic> characteristics = notifyService.getCharacteristics();
							characterSize=characteristics==null?0:characteristics.size();
							LogUtil.log("notifyBLECharacteristicValueChange find character size:"+characterSize);
							for(int i=0;i<characterSize;i++){
								BluetoothGattCharacteristic characteristic = characteristics.get(i);
								properties = characteristic.getProperties();
								notifyOrIndicate=(properties&BluetoothGattCharacteristic.PROPERTY_NOTIFY)>0;
								if(notifyOrIndicate){
									gcNotify=characteristic;
									LogUtil.log("notifyBLECharacteristicValueChange find suc---------");
									setCharacteristicNotification(gcNotify, notifyState==1);
									return encodeToBase64(gson.toJson(BluetoothErrorCode.OK));
								}
							}
							LogUtil.log("notifyBLECharacteristicValueChange find fail---------");
							return encodeToBase64(gson.toJson(BluetoothErrorCode.NO_CHARACTERISTIC));
						}
						
					}
				}
			}
		}
	}
	/**
	 * Enables delivery locally and then writes the CCCD. The callback reports only whether
	 * writeDescriptor was started, not whether the peripheral accepted it. A characteristic
	 * without the 0x2902 descriptor reports FALSE.
	 */
	private void setCharacteristicNotification( BluetoothGattCharacteristic notifyGc,
			 boolean enable) {
		if(mBluetoothGatt == null){
			return;
		}
		mBluetoothGatt.setCharacteristicNotification(notifyGc, enable);
		BluetoothGattDescriptor descriptor = notifyGc.getDescriptor(BLE_NOTIFY_DESCRIPTOR_UUID);
		boolean isNotify=false;
		if(descriptor!=null){
			descriptor.setValue(enable?BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE:BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			isNotify=mBluetoothGatt.writeDescriptor(descriptor);
		}
		String callbackData = getCallbackData(notifyBLECharacteristicValueChangeCallback,"success", isNotify?TRUE:FALSE);
		WebViewHelper.jsCallback(webView, callbackData);
	}

	@Override
	@JavascriptInterface
	public Object getBLEDeviceServices(String args) {
		return 0;
	}

	@Override
	@JavascriptInterface
	public Object getBLEDeviceCharacteristics(String args) {
		return 0;
	}
	@JavascriptInterface
	@Override
	public String writeBLECharacteristicValue(String args) {
		final String decodedArgs=decodeFromBase64(args);
		LogUtil.log("write data args:"+decodedArgs);
		byte[] data=null;
		String serviceId=null;
		String characteristicId=null; 
		if(!TextUtils.isEmpty(decodedArgs)){
			BleDeviceOperateReqData writeData = gson.fromJson(decodedArgs, BleDeviceOperateReqData.class);
			// formatUUID widens 4-digit short ids, so either "ffe1" or the full UUID text is
			// accepted.
			serviceId=formatUUID(writeData.getServiceId());
			characteristicId=formatUUID(writeData.getCharacteristicId());
			data=writeData.getValue();
		}
		int state = checkBluetoothState();
		LogUtil.log("write data:"+Arrays.toString(data)+",len:"+(data==null?0:data.length)+",bleState:"+state);
		if(state!=BluetoothErrorCode.OK){
			return encodeToBase64(gson.toJson(state));
		}else if(data==null||TextUtils.isEmpty(serviceId)||TextUtils.isEmpty(characteristicId)){
			return encodeToBase64(gson.toJson(BluetoothErrorCode.PARAM_ERROR));
		}else{
			BluetoothGattService operateService = mBluetoothGatt.getService(UUID.fromString(serviceId));
			if(operateService==null){
				return encodeToBase64(gson.toJson(BluetoothErrorCode.NO_SERVICE));
			}else{
				BluetoothGattCharacteristic operateCharacter = operateService.getCharacteristic(UUID.fromString(characteristicId));
				if(operateCharacter==null){
					return encodeToBase64(gson.toJson(BluetoothErrorCode.NO_CHARACTERISTIC));
				}else{
					// The no-response write type is set only on the requested characteristic; a
					// fallback characteristic keeps its own write type.
					operateCharacter.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
					boolean isOK=false;
					int properties = operateCharacter.getProperties();
					boolean canOp=(properties&(BluetoothGattCharacteristic.PROPERTY_WRITE|BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE))>0;
					
					if(canOp){
						operateCharacter.setValue(data);
						isOK=mBluetoothGatt.writeCharacteristic(operateCharacter);
						LogUtil.log("write data res:"+isOK);
						// SEND_DATA_FAILED means writeCharacteristic refused to start, for example
						// while another GATT operation was still pending.
						return encodeToBase64(gson.toJson(isOK?BluetoothErrorCode.OK:BluetoothErrorCode.SEND_DATA_FAILED));
					}else{
						int chaSize=0;
						List<BluetoothGattCharacteristic> characters = operateService.getCharacteristics();
						chaSize= characters==null?0:characters.size();
						LogUtil.log("write data find character------size:"+chaSize);
						for(int i=0;i<chaSize;i++){
							BluetoothGattCharacteristic chara = characters.get(i);
							properties = chara.getProperties();
							canOp=(properties&(BluetoothGattCharacteristic.PROPERTY_WRITE|BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE))>0;
							if(canOp){
								chara.setValue(data);
								isOK=mBluetoothGatt.writeCharacteristic(chara);
								LogUtil.log("write data find character suc res:"+isOK);
								return encodeToBase64(gson.toJson(isOK?BluetoothErrorCode.OK:BluetoothErrorCode.SEND_DATA_FAILED));
							}
						}
						LogUtil.log("write data find character fail");
						return encodeToBase64(gson.toJson(BluetoothErrorCode.NO_CHARACTERISTIC));
					}
					
				}
			}

			
		}
	
	}

	@JavascriptInterface
	@Override
	public void onBLECharacteristicValueDidWrite(String args) {
		final String decodedArgs=decodeFromBase64(args);
		if(!TextUtils.isEmpty(decodedArgs)){
			BaseReqData baseReq = gson.fromJson(decodedArgs, BaseReqData.class);
			bleDataWriteCallback=baseReq.getCallback();
		}
	
	}
	
	@JavascriptInterface
	@Override
	public int getBluetoothMTU(){
		return mtuSize;
	}
	
	/**
	 * Sets the JavaScript function that receives every notification in onCharacteristicChanged.
	 */
	@JavascriptInterface
	@Override
	public void onBLECharacteristicValueChange(String args){
		final String decodedArgs=decodeFromBase64(args);
		if(!TextUtils.isEmpty(decodedArgs)){
			BaseReqData baseReq = gson.fromJson(decodedArgs, BaseReqData.class);
			bleDataChangedCallback=baseReq.getCallback();
		}
		
	}
	
	@JavascriptInterface
	@Override
	public void setBluetoothRecieveInterval(String args){
		final String decodedArgs=decodeFromBase64(args);
		if(!TextUtils.isEmpty(decodedArgs)){
			BleDataRecieveIntervalReqData dataRecieveInterval = gson.fromJson(decodedArgs, BleDataRecieveIntervalReqData.class);
			// Stores the interval only; nothing in this class reads bleDataReceiveInterval.
			bleDataReceiveInterval=dataRecieveInterval.getInterval();
		}
		
	}
	@JavascriptInterface
	@Override
	public void setMTUSize(String args){
		LogUtil.log("setMTUSize============");
		final String decodedArgs=decodeFromBase64(args);
		if(!TextUtils.isEmpty(decodedArgs)){
			SetMTUSizeReq bleReq = gson.fromJson(decodedArgs, SetMTUSizeReq.class);
			mtuCallback=bleReq.getCallback();
			int size = bleReq.getSize();
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP&&mBluetoothGatt!=null){
				 mBluetoothGatt.requestMtu(size);
			}else{
				String data = getCallbackData(mtuCallback, "status",FALSE,"mtu", 20);
				WebViewHelper.jsCallback(webView, data);
			}
			
		}
	}

	/**
	 * The host Activity has to forward its results here for openBluetoothAdapter to answer. A
	 * result that is not OK still counts as success on devices that match isSamsungNote3.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.log("onActivityResult=========="+openBluetoothCallback);
		if(requestCode==REQCODE_OPEN_BLUETOOTH){
			if(!TextUtils.isEmpty(openBluetoothCallback)){
				if (resultCode == Activity.RESULT_OK) {
					String callbackData = getCallbackData(openBluetoothCallback, "status", STATUS_SUCCESS);
					WebViewHelper.jsCallback(webView, callbackData);
		        } else if(isSamsungNote3()){
					String callbackData = getCallbackData(openBluetoothCallback, "status", STATUS_SUCCESS);
					WebViewHelper.jsCallback(webView, callbackData);
				}else{
					String callbackData = getCallbackData(openBluetoothCallback, "status", STATUS_FAIL);
					WebViewHelper.jsCallback(webView, callbackData);
				}
				
			}
		}
	}
	
	
	@Override
	public void connect() {
		try {
			if (!TextUtils.isEmpty(deviceId)) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("deviceId", deviceId);
				createBLEConnection(encodeToBase64(jsonObject.toString()));
			}
		} catch (Exception e) {
			
		}
	}

	/**
	 * The advertisement is a sequence of AD structures, each [len][type][len-1 data bytes]. The
	 * data of every structure whose type matches is concatenated. For example, 05 FF 01 02 03 04
	 * gives 01 02 03 04, while 05 FF FF FF AA BB drops the two leading 0xFF bytes and gives AA BB
	 * (len-3 = 2 bytes).
	 */
	private void parseScanRecord(BleDevice bleDevice, byte[] scanRecord,byte specialDataByte) {		
		int index = 0;
		// Sized to the whole record because the total matched data can never exceed it; it is
		// trimmed to index at the end.
		byte[] tempData = new byte[scanRecord.length];
		int pos = 0;
		while (pos < scanRecord.length) {
			// The length byte is signed, so 0 and any length above 127 count as non-positive and
			// are skipped one byte at a time; the zero padding at the end of a record is skipped
			// the same way.
			int len = scanRecord[pos];
			if (len <= 0) {
				pos++;
				continue;
			}
			// pos + len is the index of the structure's last byte, so a structure that runs past
			// the buffer stops parsing and keeps what was collected.
			if (pos + len >= scanRecord.length) {
				break;
			}
			// The type is read as a signed int; specialDataByte 0xFF is also -1, so the comparison
			// still matches.
			int type = scanRecord[pos + 1];
			if (type == specialDataByte) {
				// skip two leading 0xFF bytes of the manufacturer data when present
				if (len > 3 && scanRecord[pos + 2] == (byte) 0xFF
						&& scanRecord[pos + 3] == (byte) 0xFF) {
					System.arraycopy(scanRecord, pos + 4, tempData,
							index, len - 3);
					index += len - 3;
				} else {
					System.arraycopy(scanRecord, pos + 2, tempData, index,
							len - 1);
					index += len - 1;
				}
			}
			pos += len + 1;
		}
		byte[] data = new byte[index];
		System.arraycopy(tempData, 0, data, 0, index);
		bleDevice.setAdvertisData(data);

	}
	
	@SuppressWarnings("rawtypes")
	private String getCallbackData(String cmd, Object... params) {
		if (TextUtils.isEmpty(cmd)) {
			return null;
		}
		int len = params == null ? 0 : params.length;
		if (len % 2 != 0) {
			LogUtil.log("getCallbackData err---------method:"+cmd+",args:"+params);
			return null;
		}
		StringBuilder sbValue = new StringBuilder();
		sbValue.append(cmd);
		sbValue.append("(");
		if (len == 2) {
			sbValue.append("'");
			sbValue.append(encodeToBase64(gson.toJson(params[1])));
			sbValue.append("'");
		} else {
			// A HashMap, so key order in the JSON is not fixed; a repeated key keeps its last
			// value.
			Map<String, Object> map = new HashMap<String, Object>();
			for (int i = 0; i < len; i += 2) {
				String key = (String) params[i];
				Object value = params[i + 1];
				map.put(key, value);
			}
			sbValue.append("'");
			sbValue.append(encodeToBase64(gson.toJson(map)));
			sbValue.append("'");
		}
		sbValue.append(")");
		return sbValue.toString();
	}
	
	
	
	/**
	 * Sent to JavaScript as Base64 of a bare JSON number, e.g. NO_DEVICE becomes "10002".
	 */
	private final static class BluetoothErrorCode{
		public static final short PARAM_ERROR = 10012;   //参数错误
		public static final short UNAUTHORIZED = 10011;
		public static final short SEND_DATA_FAILED = 10010;   //写入数据失败
	
		public static final short SYSTEM_NOT_SUPPORT = 10009;   //系统不支持
		public static final short SYSTEM_ERROR = 10008;   //系统原因
		
		public static final short NOT_INIT = 10000;             //蓝牙功能未初始化
		public static final short NOT_AVAILABLE = 10001; //当前蓝牙适配器不可用
		public static final short NO_DEVICE = 10002;     //没有找到指定设备
		public static final short CONNECTION_FAIL = 10003; //设备连接失败
		public static final short NO_SERVICE = 10004;      //没有找到指定服务
		public static final short NO_CHARACTERISTIC = 10005; //没有找到指定特征值
		public static final short NO_CONNECTION = 10006; //当前连接已断开
		public static final short PROPERTY_NOT_SUPPORT = 10007; //当前特征值不支持此操作
		public static final short OK = 0; //正常
	}
	
	/**
	 * Adapter states reported by getBluetoothAdapterState and ScanDeviceRsp.bleState; ENABLE is 0,
	 * so an unset byte field reads as enabled.
	 */
	private final static class BluetoothState{
		public static final byte ENABLE = 0;
		public static final byte DISABLE = 1;
		public static final byte UNAUTHORIZE = 2;
		public static final byte UNSUPPORT = 3;
		public static final byte UNINITIALIZE = 4;
		
	}
	
	/**
	 * Serialized by Gson under its field names for deviceFound, getBluetoothDevices and
	 * getConnectedBluetoothDevices. The scan callback fills only name, deviceId (the MAC address),
	 * RSSI and advertisData.
	 */
	private static final class BleDevice{
		private String name;// 蓝牙设备名称
		private String deviceId;// 蓝牙设备唯一标识
		private int RSSI;// 蓝牙设备信号强度
		private byte[] advertisData;// 当前蓝牙设备的广播数据段中的Manufacturer
									// Specific data（厂商三定义数据），
		private String[] advertisServiceUUIDs;  //广播包暴露的蓝牙服务
		private String localName;  //广播包中的设备本地名称
		private byte[] serviceData;  //ArrayBuffer	当前蓝牙设备的广播数据段中的ServiceData数据

		
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDeviceId() {
			return deviceId;
		}

		public void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}

		public int getRSSI() {
			return RSSI;
		}

		public void setRSSI(int rSSI) {
			RSSI = rSSI;
		}

		public byte[] getAdvertisData() {
			return advertisData;
		}

		public void setAdvertisData(byte[] advertisData) {
			this.advertisData = advertisData;
		}

		public String[] getAdvertisServiceUUIDs() {
			return advertisServiceUUIDs;
		}

		public void setAdvertisServiceUUIDs(String[] advertisServiceUUIDs) {
			this.advertisServiceUUIDs = advertisServiceUUIDs;
		}

		public String getLocalName() {
			return localName;
		}

		public void setLocalName(String localName) {
			this.localName = localName;
		}

		public byte[] getServiceData() {
			return serviceData;
		}

		public void setServiceData(byte[] serviceData) {
			this.serviceData = serviceData;
		}
		
		
		
	}
	
	/**
	 * Both fields default to 0, which means STATUS_SUCCESS and ENABLE unless a setter changes
	 * them.
	 */
	private final static class ScanDeviceRsp{
		private byte status;
		private byte bleState; //蓝牙适配器状态 ->代码码一致
		public byte getStatus() {
			return status;
		}
		public void setStatus(byte status) {
			this.status = status;
		}
		public byte getBleState() {
			return bleState;
		}
		public void setBleState(byte bleState) {
			this.bleState = bleState;
		}
		
		
	}
	
	/**
	 * Serialized by getSystemInfoSync using the field names as JSON keys, so renaming a field
	 * changes what the page receives.
	 */
	private static class SystemInfo{
		String brand; //设备品牌
		String model; //设备型号
		float pixelRatio; //设备像素比
		int screenWidth; //屏幕宽度
		int screenHeight; //屏幕高度
		int windowWidth; //可使用窗口宽度
		int windowHeight; //可使用窗口高度
		int statusBarHeight; //状态栏的高度 单位px
		String system; //操作系统版本
		int platform=0; //客户端平台
		float SDKVersion; //客户端基础库版本
		
		public String getBrand() {
			return brand;
		}
		public void setBrand(String brand) {
			this.brand = brand;
		}
		public String getModel() {
			return model;
		}
		public void setModel(String model) {
			this.model = model;
		}
		public float getPixelRatio() {
			return pixelRatio;
		}
		public void setPixelRatio(float pixelRatio) {
			this.pixelRatio = pixelRatio;
		}
		public int getScreenWidth() {
			return screenWidth;
		}
		public void setScreenWidth(int screenWidth) {
			this.screenWidth = screenWidth;
		}
		public int getScreenHeight() {
			return screenHeight;
		}
		public void setScreenHeight(int screenHeight) {
			this.screenHeight = screenHeight;
		}
		public int getWindowWidth() {
			return windowWidth;
		}
		public void setWindowWidth(int windowWidth) {
			this.windowWidth = windowWidth;
		}
		public int getWindowHeight() {
			return windowHeight;
		}
		public void setWindowHeight(int windowHeight) {
			this.windowHeight = windowHeight;
		}
		public int getStatusBarHeight() {
			return statusBarHeight;
		}
		public void setStatusBarHeight(int statusBarHeight) {
			this.statusBarHeight = statusBarHeight;
		}
		public String getSystem() {
			return system;
		}
		public void setSystem(String system) {
			this.system = system;
		}
		public int getPlatform() {
			return platform;
		}
		public void setPlatform(int platform) {
			this.platform = platform;
		}
		public float getSDKVersion() {
			return SDKVersion;
		}
		public void setSDKVersion(float sDKVersion) {
			SDKVersion = sDKVersion;
		}
		
		
		
	}
	
	/**
	 * The request classes are filled by Gson through their private fields by name, so the JSON
	 * keys must match these field names.
	 */
	private static class BleDataRecieveIntervalReqData extends BaseDeviceReqData{
		private int interval;

		public int getInterval() {
			return interval;
		}

		public void setInterval(int interval) {
			this.interval = interval;
		}
		
	}
	/**
	 * value is read from the request's "value" field as a JSON array of byte numbers.
	 */
	private static class BleDeviceOperateReqData extends BleDeviceCharacterReqData{
		private byte[] value;

		public byte[] getValue() {
			return value;
		}

		public void setValue(byte[] value) {
			this.value = value;
		}
		
	}
	/**
	 * The state field decides the direction: 1 enables notifications, anything else disables them.
	 */
	private static class BleDeviceNotifyReqData extends BleDeviceCharacterReqData{
		private byte state;

		public byte getState() {
			return state;
		}

		public void setState(byte state) {
			this.state = state;
		}
		
	}
	
	private static class BleDeviceCharacterReqData extends BaseDeviceReqData{
		private String serviceId;
		private String characteristicId;
		public String getServiceId() {
			return serviceId;
		}
		public void setServiceId(String serviceId) {
			this.serviceId = serviceId;
		}
		public String getCharacteristicId() {
			return characteristicId;
		}
		public void setCharacteristicId(String characteristicId) {
			this.characteristicId = characteristicId;
		}
		
		
	}
	
	/**
	 * Arguments of sendDataByTraditionalBT: fileUUID names the RFCOMM service record and data is
	 * the payload passed to ObexUtil.
	 */
	private static class FirmwareReqData extends BaseReqData {
		private String fileName;
		private String btAddress;
		private String fileUUID;
		private byte[] data;
		public String getFileName() {
			return fileName;
		}
		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
		public String getBtAddress() {
			return btAddress;
		}
		public void setBtAddress(String btAddress) {
			this.btAddress = btAddress;
		}
		public String getFileUUID() {
			return fileUUID;
		}
		public void setFileUUID(String fileUUID) {
			this.fileUUID = fileUUID;
		}
		public byte[] getData() {
			return data;
		}
		public void setData(byte[] data) {
			this.data = data;
		}
		
	}
	
	
	/**
	 * Arguments of createBond; deviceType and newVerCode together decide whether the
	 * pairing-request receiver is installed.
	 */
	private static class BTDeviceReqData extends BaseReqData{
		private short deviceType;
		private String btAddress;
		private float newVerCode;

		public short getDeviceType() {
			return deviceType;
		}

		public void setDeviceType(short deviceType) {
			this.deviceType = deviceType;
		}

		public String getBtAddress() {
			return btAddress;
		}

		public void setBtAddress(String btAddress) {
			this.btAddress = btAddress;
		}

		public float getNewVerCode() {
			return newVerCode;
		}

		public void setNewVerCode(float newVerCode) {
			this.newVerCode = newVerCode;
		}
		
		@Override
		public String toString() {
			StringBuilder sbStr=new StringBuilder();
			sbStr.append("deviceType:").append(deviceType).append(",btAddress:").append(btAddress).append(",newVerCode:").append(newVerCode);
			return sbStr.toString();	
		}
		
	}

	private static class OriginalDataReqData extends BaseReqData{
		private int state;
		private int[] original;
		public void setOriginal(int[] original) {
			this.original = original;
		}
		public int[] getOriginal() {
			return original;
		}

		public void setState(int state) {
			this.state = state;
		}
		public int getState() {
			return state;
		}
		
		@Override
		public String toString() {
			StringBuilder sbStr=new StringBuilder();
			sbStr.append("state:").append(state).append(",original:").append(Arrays.toString(original));
			return sbStr.toString();	
		}
		
	}
	
    /**
     * Used by createBLEConnection, whose deviceId must be a scanned device's MAC address.
     */
    private static class BaseDeviceReqData extends BaseReqData{
    	private String deviceId;

		public String getDeviceId() {
			return deviceId;
		}

		public void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}
    	
    }
		
	private static class DiscoverServiceAndCharacteristicReqData extends BaseReqData{
		private String deviceId;
		private String serviceId;
		private String characteristicId;
		public String getDeviceId() {
			return deviceId;
		}
		public void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}
		public String getServiceId() {
			return serviceId;
		}
		public void setServiceId(String serviceId) {
			this.serviceId = serviceId;
		}
		public String getCharacteristicId() {
			return characteristicId;
		}
		public void setCharacteristicId(String characteristicId) {
			this.characteristicId = characteristicId;
		}
		
	
	}
	
	
	/**
	 * callback is the name of a JavaScript function that getCallbackData later wraps as
	 * name('base64json').
	 */
	private static class BaseReqData{
		private String callback;

		public String getCallback() {
			return callback;
		}

		public void setCallback(String callback) {
			this.callback = callback;
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("BaseReqData{callback='").append(callback).append("'}");
			return sb.toString();
		}
		
	}
	
	/**
	 * Does not extend BaseReqData, so a callback in the discovery request is not read; results go
	 * through onBluetoothDeviceFound's callback.
	 */
	private static class DeviceDiscoveryReqData{
		
		private List<String> services;
		private boolean allowDuplicatesKey;
		private int interval;
		
		public List<String> getServices() {
			return services;
		}
		public void setServices(List<String> services) {
			this.services = services;
		}
		public boolean isAllowDuplicatesKey() {
			return allowDuplicatesKey;
		}
		public void setAllowDuplicatesKey(boolean allowDuplicatesKey) {
			this.allowDuplicatesKey = allowDuplicatesKey;
		}
		public int getInterval() {
			return interval;
		}
		public void setInterval(int interval) {
			this.interval = interval;
		}
		
		
		
	}
	/**
	 * size is the MTU requested from the peripheral; the payload size later reported is that MTU
	 * minus 3.
	 */
	private static class SetMTUSizeReq extends BaseReqData{
		 private int size;

		public int getSize() {
			return size;
		}

		public void setSize(int size) {
			this.size = size;
		}
	}
	
	/**
	 * Only exactly 4-character ids are widened with UUID_FORMATE; everything else, including null,
	 * is returned unchanged for UUID.fromString to parse.
	 */
	private static String formatUUID(String shortUUID){
		if(!TextUtils.isEmpty(shortUUID)&&shortUUID.length()==4){
			return String.format(UUID_FORMATE, shortUUID);
		}
		return shortUUID;
	}
	
	@Override
	public void handleBleData(byte[] data) {
		
	}
	
	/**
	 * On API 19+ it reads LOCATION_MODE and returns false if the setting is missing; earlier
	 * versions count any allowed provider. It is used only in the discovery log line.
	 */
	public boolean isLocationEnabled() {
		int locationMode = 0;
	    String locationProviders;

	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        try {
	            locationMode = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE);

	        } catch (Settings.SettingNotFoundException e) {
	            e.printStackTrace();
	            return false;
	        }

	        return locationMode != Settings.Secure.LOCATION_MODE_OFF;

	    }else{
	        locationProviders = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
	        return !TextUtils.isEmpty(locationProviders);
	    }
	  
	}
	
	/**
	 * True when the brand contains the lowercase vendor string, ignoring case, and the model
	 * starts with "SM-N9".
	 */
	private static boolean isSamsungNote3(){
		String brand = Build.BRAND;
		String model = Build.MODEL;
		if(brand.toLowerCase().indexOf("samsung")!=-1&&model.toUpperCase().startsWith("SM-N9")){
			return true;
		}
		return false;
	}
	/**
	 * Handles pairing requests during createBond for the target device only. It stops the ordered
	 * broadcast and answers with a fixed PIN through BluetoothUtil.setPin; any exception is caught
	 * and printed.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	class ParingReceived extends BroadcastReceiver{
		BluetoothDevice bluetoothDevice;
		ParingReceived(BluetoothDevice bluetoothDevice){
			this.bluetoothDevice=bluetoothDevice;
		}
		public void onReceive(Context context, Intent intent) {
			try {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Matches by address, so pairing requests from other devices pass on to the normal
				// flow and are only logged.
				if(device!=null&&device.getAddress().equals(bluetoothDevice.getAddress())){
					// Aborting the ordered broadcast keeps lower-priority receivers from handling
					// this pairing request.
					abortBroadcast();
					boolean setPin = BluetoothUtil.setPin(bluetoothDevice.getClass(), bluetoothDevice, "1234");
					LogUtil.log(TAG+" ParingReceived onReceive-----------ok---setPin:"+setPin);
				}else{
					LogUtil.log(TAG+" ParingReceived onReceive-----other------curName:"+device.getName()+",preName:"+bluetoothDevice.getName());
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			
			
		}
		
	}
	
}
