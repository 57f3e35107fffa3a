// Stand-in for the sleep-device SDK: connection changes and frames pushed by the device.
package com.pelrerex.sdk.interfs;

import com.pelrerex.sdk.manager.CONNECTION_STATE;

public interface IBaseCallback extends IResultCallback {
    void onStateChanged(IDeviceManager manager, CONNECTION_STATE state);
}
