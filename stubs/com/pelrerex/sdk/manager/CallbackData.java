// Stand-in for the sleep-device SDK: one answer or pushed frame from the device.
package com.pelrerex.sdk.manager;

import java.util.Arrays;

public class CallbackData {
    private final boolean success;
    private final short status;
    private final byte frameType;
    private final byte msgType;
    private final short[] data;
    private final int callbackType;
    private final Object result;

    public CallbackData(boolean success, short status, byte frameType, byte msgType, short[] data,
                        int callbackType, Object result) {
        this.success = success;
        this.status = status;
        this.frameType = frameType;
        this.msgType = msgType;
        this.data = data;
        this.callbackType = callbackType;
        this.result = result;
    }

    public boolean isSuccess() {
        return success;
    }

    /** 0 ok, -1 not connected. */
    public short getStatus() {
        return status;
    }

    /** 1 for a frame pushed by the device. */
    public byte getFrameType() {
        return frameType;
    }

    public byte getMsgType() {
        return msgType;
    }

    /** The frame's bytes, unsigned. */
    public short[] getData() {
        return data;
    }

    /** For pushed frames, the message type (see IMonitorManager). */
    public int getCallbackType() {
        return callbackType;
    }

    /** The parsed content of a pushed frame (RealTimeData, SleepStatus) or null. */
    public Object getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "CallbackData{success=" + success + ", status=" + status + ", frameType=" + frameType
                + ", msgType=" + msgType + ", data=" + Arrays.toString(data) + ", callbackType=" + callbackType
                + ", result=" + result + '}';
    }
}
