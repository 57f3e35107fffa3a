// Stand-in for the sleep-device SDK: message types of monitoring frames pushed by the device.
package com.pelrerex.sdk.interfs;

public interface IMonitorManager {
    /** Real-time data; the byte after the type is the sleep flag (1 = asleep). */
    int METHOD_REALTIME_DATA = 0x10;
    /** Sleep status; the byte after the type is the status (1 = asleep). */
    int METHOD_SLEEP_STATUS = 0x11;
}
