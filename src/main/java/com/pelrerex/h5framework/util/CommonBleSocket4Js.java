/*
 * Exposes one object to a WebView's page script and forwards Bluetooth, Wi-Fi and socket requests
 * to two callback interfaces supplied by the host. Each annotated instance method checks its
 * callback and, if one is present, passes the script's string argument through unchanged and
 * returns the callback's result. The class parses nothing and keeps no state beyond the two
 * callback references. Bluetooth requests go to IBleJsCallback and network and socket requests go
 * to ISocketJsCallback, so either half keeps working when the other callback is null. With a null
 * callback, void methods do nothing and value-returning methods return a fixed default.
 */
package com.pelrerex.h5framework.util;

import android.webkit.JavascriptInterface;

/**
 * 通用蓝牙、Socket接口wrapper
 */
public class CommonBleSocket4Js {
    private final static String TAG = CommonBleSocket4Js.class.getSimpleName();

    /**
     * Receives every Bluetooth-related request. It may be null, in which case those requests fall
     * back to the defaults returned below.
     */
    private IBleJsCallback iBleJsCallback;
    /**
     * Receives every Wi-Fi, network-state and socket request. It may be null independently of
     * iBleJsCallback.
     */
    private ISocketJsCallback iSocketJsCallback;

    /**
     * Either argument may be null. Only this constructor assigns the two references, so the
     * routing stays fixed for the life of the object.
     */
    public CommonBleSocket4Js(IBleJsCallback iBleJsCallback, ISocketJsCallback iSocketJsCallback) {
        this.iBleJsCallback = iBleJsCallback;
        this.iSocketJsCallback = iSocketJsCallback;
    }

    @JavascriptInterface
    public void initializeBluetoothAdapter(String param) {
        // The null check is the only guard here. The param string, which script may send as null
        // or in any format, reaches the callback without validation.
        if (iBleJsCallback != null) {
            iBleJsCallback.initializeBluetoothAdapter(param);
        }
    }

    @JavascriptInterface
    public void openBluetoothAdapter(String param) {
        if (iBleJsCallback != null) {
            iBleJsCallback.openBluetoothAdapter(param);
        }
    }

    /**
     * This no-argument form forwards to the String overload with null. A callback therefore
     * receives closeBluetoothAdapter(null), and its own no-argument closeBluetoothAdapter is never
     * reached through this class.
     */
    @JavascriptInterface
    public void closeBluetoothAdapter() {
        closeBluetoothAdapter(null);
    }

    @JavascriptInterface
    public void closeBluetoothAdapter(String param) {
        if (iBleJsCallback != null) {
            iBleJsCallback.closeBluetoothAdapter(param);
        }
    }

    @JavascriptInterface
    public void onBluetoothAdapterStateChange(String param) {
        if (iBleJsCallback != null) {
            iBleJsCallback.onBluetoothAdapterStateChange(param);
        }
    }

    @JavascriptInterface
    public String getBluetoothAdapterState() {
        // The callback's string is returned as is. Without a Bluetooth callback, script gets an
        // empty string, which it cannot tell apart from an empty answer given by the callback.
        if (iBleJsCallback != null) {
            return iBleJsCallback.getBluetoothAdapterState();
        }
        return "";
    }

    @JavascriptInterface
    public String getSystemInfoSync() {
        if (iBleJsCallback != null) {
            return iBleJsCallback.getSystemInfoSync();
        }
        return "";
    }

    @JavascriptInterface
    public String startBluetoothDevicesDiscovery(String param) {
        // Unlike the adapter commands above, starting discovery returns the callback's result
        // synchronously to script. The empty-string default marks the case where no callback
        // exists.
        if (iBleJsCallback != null) {
            return iBleJsCallback.startBluetoothDevicesDiscovery(param);
        }
        return "";
    }

    @JavascriptInterface
    public void onBluetoothDeviceFound(String param) {
        // The on* methods forward param exactly like commands do. Nothing in this class stores or
        // invokes listeners itself; any event delivery back to script is up to the callback.
        if (iBleJsCallback != null) {
            iBleJsCallback.onBluetoothDeviceFound(param);
        }
    }

    @JavascriptInterface
    public String stopBluetoothDevicesDiscovery() {
        if (iBleJsCallback != null) {
            return iBleJsCallback.stopBluetoothDevicesDiscovery();
        }
        return "";
    }

    @JavascriptInterface
    public String getBluetoothDevices() {
        if (iBleJsCallback != null) {
            return iBleJsCallback.getBluetoothDevices();
        }
        return "";
    }

    @JavascriptInterface
    public String getConnectedBluetoothDevices() {
        if (iBleJsCallback != null) {
            return iBleJsCallback.getConnectedBluetoothDevices();
        }
        return "";
    }

    @JavascriptInterface
    public String createBLEConnection(String param) {
        if (iBleJsCallback != null) {
            return iBleJsCallback.createBLEConnection(param);
        }
        return "";
    }

    @JavascriptInterface
    public String closeBLEConnection(String param) {
        if (iBleJsCallback != null) {
            return iBleJsCallback.closeBLEConnection(param);
        }
        return "";
    }

    @JavascriptInterface
    public void onBLEConnectionStateChange(String param) {
        if (iBleJsCallback != null) {
            iBleJsCallback.onBLEConnectionStateChange(param);
        }
    }

    @JavascriptInterface
    public String discoverBLEServerAndCharacteristic(String param) {
        if (iBleJsCallback != null) {
            return iBleJsCallback.discoverBLEServerAndCharacteristic(param);
        }
        return "";
    }

    @JavascriptInterface
    public String notifyBLECharacteristicValueChange(String param) {
        if (iBleJsCallback != null) {
            return iBleJsCallback.notifyBLECharacteristicValueChange(param);
        }
        return "";
    }

    @JavascriptInterface
    public Object getBLEDeviceServices(String param) {
        // The return type is Object rather than String. Without a callback, the literal 0 is
        // autoboxed to an Integer, so this fallback differs in type from the empty-string default
        // of the neighbouring methods.
        if (iBleJsCallback != null) {
            return iBleJsCallback.getBLEDeviceServices(param);
        }
        return 0;
    }

    @JavascriptInterface
    public Object getBLEDeviceCharacteristics(String param) {
        if (iBleJsCallback != null) {
            return iBleJsCallback.getBLEDeviceCharacteristics(param);
        }
        return 0;
    }

    @JavascriptInterface
    public String writeBLECharacteristicValue(String param) {
        if (iBleJsCallback != null) {
            return iBleJsCallback.writeBLECharacteristicValue(param);
        }
        return "";
    }

    @JavascriptInterface
    public void onBLECharacteristicValueDidWrite(String param) {
        if (iBleJsCallback != null) {
            iBleJsCallback.onBLECharacteristicValueDidWrite(param);
        }
    }

    // 无回调时默认返回20
    @JavascriptInterface
    public int getBluetoothMTU() {
        // The MTU is taken straight from the callback with no range check. Only the no-callback
        // case produces the fixed value.
        if (iBleJsCallback != null) {
            return iBleJsCallback.getBluetoothMTU();
        }
        return 20;
    }

    @JavascriptInterface
    public void onBLECharacteristicValueChange(String param) {
        if (iBleJsCallback != null) {
            iBleJsCallback.onBLECharacteristicValueChange(param);
        }
    }

    @JavascriptInterface
    public void setBluetoothRecieveInterval(String param) {
        // Script calls this method by this exact name, so renaming it here or in the interface
        // breaks existing pages.
        if (iBleJsCallback != null) {
            iBleJsCallback.setBluetoothRecieveInterval(param);
        }
    }

    @JavascriptInterface
    public void setMTUSize(String param) {
        if (iBleJsCallback != null) {
            iBleJsCallback.setMTUSize(param);
        }
    }

    @JavascriptInterface
    public void createBond(String param) {
        if (iBleJsCallback != null) {
            iBleJsCallback.createBond(param);
        }
    }


    @JavascriptInterface
    public void sendDataByTraditionalBT(String param) {
        if (iBleJsCallback != null) {
            iBleJsCallback.sendDataByTraditionalBT(param);
        }
    }

    @JavascriptInterface
    public void filterInit(String param) {
        if (iBleJsCallback != null) {
            iBleJsCallback.filterInit(param);
        }
    }

    @JavascriptInterface
    public void filterParse(String param) {
        if (iBleJsCallback != null) {
            iBleJsCallback.filterParse(param);
        }
    }

    @JavascriptInterface
    public void filterEnd(String param) {
        if (iBleJsCallback != null) {
            iBleJsCallback.filterEnd(param);
        }
    }

    @JavascriptInterface
    public void onNetworkStateChange(String param) {
        // From here on, network and socket requests route to iSocketJsCallback. They still work
        // when no Bluetooth callback was supplied.
        if (iSocketJsCallback != null) {
            iSocketJsCallback.onNetworkStateChange(param);
        }
    }

    @JavascriptInterface
    public void connectWiFi(String param) {
        if (iSocketJsCallback != null) {
            iSocketJsCallback.connectWiFi(param);
        }
    }

    @JavascriptInterface
    public void onSocketStateChange(String param) {
        if (iSocketJsCallback != null) {
            iSocketJsCallback.onSocketStateChange(param);
        }
    }

    @JavascriptInterface
    public void onMessage(String param) {
        if (iSocketJsCallback != null) {
            iSocketJsCallback.onMessage(param);
        }
    }

    @JavascriptInterface
    public void sendSocketMessage(String param) {
        if (iSocketJsCallback != null) {
            iSocketJsCallback.sendSocketMessage(param);
        }
    }

    @JavascriptInterface
    public void closeSocket(String param) {
        if (iSocketJsCallback != null) {
            iSocketJsCallback.closeSocket(param);
        }
    }

    @JavascriptInterface
    public void connectSocket(String param) {
        if (iSocketJsCallback != null) {
            iSocketJsCallback.connectSocket(param);
        }
    }

    @JavascriptInterface
    public String getWiFiConnectionInfo() {
        // Returns the callback's connection info string, or an empty string when there is no
        // socket callback.
        if (iSocketJsCallback != null) {
            return iSocketJsCallback.getWiFiConnectionInfo();
        }
        return "";
    }

    @JavascriptInterface
    public void startWiFiScan(String param) {
        if (iSocketJsCallback != null) {
            iSocketJsCallback.startWiFiScan(param);
        }
    }

    @JavascriptInterface
    public String getNetworkState() {
        if (iSocketJsCallback != null) {
            return iSocketJsCallback.getNetworkState();
        }
        return "";
    }

    @JavascriptInterface
    public String getSocketState(String param) {
        // Unlike getNetworkState, this method takes the script's param and passes it on before
        // returning the callback's string.
        if (iSocketJsCallback != null) {
            return iSocketJsCallback.getSocketState(param);
        }
        return "";
    }

    @JavascriptInterface
    public void sendMulticast(String param) {
        if (iSocketJsCallback != null) {
            iSocketJsCallback.sendMulticast(param);
        }
    }

    @JavascriptInterface
    public void getUdpServerAddress(String param) {
        if (iSocketJsCallback != null) {
            iSocketJsCallback.getUdpServerAddress(param);
        }
    }

    @JavascriptInterface
    public static void setIsDebuggable(boolean isDebug) {

    }

    @JavascriptInterface
    public static void logI(String tag, String msg) {

    }

    @JavascriptInterface
    public static void logD(String tag, String msg) {
    }

    @JavascriptInterface
    public static void logE(String tag, String msg) {
    }

    @JavascriptInterface
    public static void logW(String tag, String msg) {
    }

    public interface IBleJsCallback {
        @JavascriptInterface
        void initializeBluetoothAdapter(String param);

        @JavascriptInterface
        void openBluetoothAdapter(String param);

        @JavascriptInterface
        void closeBluetoothAdapter();

        @JavascriptInterface
        void closeBluetoothAdapter(String param);

        @JavascriptInterface
        void onBluetoothAdapterStateChange(String param);

        @JavascriptInterface
        String getBluetoothAdapterState();

        @JavascriptInterface
        String getSystemInfoSync();

        @JavascriptInterface
        String startBluetoothDevicesDiscovery(String param);

        @JavascriptInterface
        void onBluetoothDeviceFound(String param);

        @JavascriptInterface
        String stopBluetoothDevicesDiscovery();

        @JavascriptInterface
        String getBluetoothDevices();

        @JavascriptInterface
        String getConnectedBluetoothDevices();

        @JavascriptInterface
        String createBLEConnection(String param);

        @JavascriptInterface
        String closeBLEConnection(String param);

        @JavascriptInterface
        void onBLEConnectionStateChange(String param);

        @JavascriptInterface
        String discoverBLEServerAndCharacteristic(String param);

        @JavascriptInterface
        String notifyBLECharacteristicValueChange(String param);

        /**
         * The Object return types let an implementation hand back non-string values, which the
         * wrapper returns unchanged.
         */
        @JavascriptInterface
        Object getBLEDeviceServices(String param);

        @JavascriptInterface
        Object getBLEDeviceCharacteristics(String param);

        @JavascriptInterface
        String writeBLECharacteristicValue(String param);

        @JavascriptInterface
        void onBLECharacteristicValueDidWrite(String param);


        @JavascriptInterface
        int getBluetoothMTU();

        @JavascriptInterface
        void onBLECharacteristicValueChange(String param);

        @JavascriptInterface
        void setBluetoothRecieveInterval(String param);

        @JavascriptInterface
        void setMTUSize(String param);


        @JavascriptInterface
        void createBond(String param);

        @JavascriptInterface
        void sendDataByTraditionalBT(String param);

        @JavascriptInterface
        void filterInit(String param);

        @JavascriptInterface
        void filterParse(String param);

        @JavascriptInterface
        void filterEnd(String param);


    }

    /**
     * The host implements this interface for Wi-Fi, network-state and socket requests. The wrapper
     * forwards to it one-to-one, just as it does for IBleJsCallback.
     */
    public interface ISocketJsCallback {

        @JavascriptInterface
        void onNetworkStateChange(String param);

        @JavascriptInterface
        void connectWiFi(String param);

        @JavascriptInterface
        void onSocketStateChange(String param);

        @JavascriptInterface
        void onMessage(String param);

        @JavascriptInterface
        void sendSocketMessage(String param);

        @JavascriptInterface
        void closeSocket(String param);

        @JavascriptInterface
        void connectSocket(String param);

        @JavascriptInterface
        String getWiFiConnectionInfo();

        @JavascriptInterface
        void startWiFiScan(String param);

        @JavascriptInterface
        String getNetworkState();

        @JavascriptInterface
        String getSocketState(String param);

        @JavascriptInterface
        void sendMulticast(String param);

        void getUdpServerAddress(String param);

    }
}
