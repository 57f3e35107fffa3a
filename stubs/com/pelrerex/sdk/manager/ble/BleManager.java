// Stand-in for the sleep-device SDK's device connection: simulates a sleep device. Connecting
// succeeds for any valid Bluetooth address; each operation is answered with its own frame.
package com.pelrerex.sdk.manager.ble;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import com.pelrerex.sdk.core.heartbreath.domain.RealTimeData;
import com.pelrerex.sdk.core.sleepdot.domain.SleepStatus;
import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IMonitorManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.util.SdkLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BleManager implements IDeviceManager {
    private static final ExecutorService ANSWERS = Executors.newSingleThreadExecutor();
    protected final String TAG = getClass().getSimpleName();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile IBaseCallback callback;
    private volatile CONNECTION_STATE state = CONNECTION_STATE.DISCONNECT;

    @Override
    public void registCallBack(IBaseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void connectDevice(String address, DeviceType type, int timeoutMs) {
        connectDevice(address, timeoutMs);
    }

    /** Reports CONNECTING, then CONNECTED (DISCONNECT for an invalid address), on the main thread. */
    @Override
    public void connectDevice(String address, int timeoutMs) {
        SdkLog.d(TAG, "connect " + address);
        report(CONNECTION_STATE.CONNECTING);
        report(address != null && BluetoothAdapter.checkBluetoothAddress(address)
                ? CONNECTION_STATE.CONNECTED : CONNECTION_STATE.DISCONNECT);
    }

    @Override
    public void disconnect() {
        report(CONNECTION_STATE.DISCONNECT);
    }

    /** States change in order of the calls; each change is reported to the callback. */
    private void report(final CONNECTION_STATE newState) {
        handler.post(() -> {
            state = newState;
            IBaseCallback cb = callback;
            if (cb != null) {
                cb.onStateChanged(this, newState);
            }
        });
    }

    @Override
    public boolean isConnected() {
        return state == CONNECTION_STATE.CONNECTED;
    }

    @Override
    public CONNECTION_STATE getConnectionState() {
        return state;
    }

    /**
     * Answers once, after this call returns: connected gives status 0 with the same frame and message
     * type and the payload as unsigned values; not connected gives success false, status -1.
     */
    @Override
    public void deviceOper(byte frameType, byte messageType, byte[] payload, int timeoutMs, IResultCallback cb) {
        final CallbackData answer = isConnected()
                ? new CallbackData(true, (short) 0, frameType, messageType, widen(payload, 0), messageType & 0xFF, null)
                : new CallbackData(false, (short) -1, frameType, messageType, null, messageType & 0xFF, null);
        final Thread caller = Thread.currentThread();
        if (caller == Looper.getMainLooper().getThread()) {
            handler.post(() -> cb.onResultCallback(answer));
        } else {
            // A worker thread may wait on a lock right after this call: let it get there first.
            ANSWERS.execute(() -> {
                for (int i = 0; i < 200 && caller.getState() == Thread.State.RUNNABLE; i++) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                cb.onResultCallback(answer);
            });
        }
    }

    /**
     * A frame from the device: first byte the message type, the rest its data. Delivered to the
     * callback as a frameType 1 CallbackData; real-time data and sleep status carry their parsed value.
     */
    public void handleData(byte[] frame) {
        IBaseCallback cb = callback;
        if (frame == null || frame.length == 0 || cb == null) {
            return;
        }
        int msgType = frame[0] & 0xFF;
        int next = frame.length > 1 ? frame[1] & 0xFF : 0;
        Object result = null;
        if (msgType == IMonitorManager.METHOD_REALTIME_DATA) {
            result = new RealTimeData(next);
        } else if (msgType == IMonitorManager.METHOD_SLEEP_STATUS) {
            result = new SleepStatus(next);
        }
        cb.onResultCallback(new CallbackData(true, (short) 0, (byte) 1, frame[0], widen(frame, 1), msgType, result));
    }

    private static short[] widen(byte[] bytes, int from) {
        int n = bytes == null ? 0 : Math.max(0, bytes.length - from);
        short[] out = new short[n];
        for (int i = 0; i < n; i++) {
            out[i] = (short) (bytes[from + i] & 0xFF);
        }
        return out;
    }
}
