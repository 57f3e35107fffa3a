// Stand-in for the sleep-device SDK: the answer to one device operation.
package com.pelrerex.sdk.interfs;

import com.pelrerex.sdk.manager.CallbackData;

public interface IResultCallback {
    void onResultCallback(CallbackData result);
}
