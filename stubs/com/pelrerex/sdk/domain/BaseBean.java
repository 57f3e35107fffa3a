// Stand-in for the sleep-device SDK's bean base class.
package com.pelrerex.sdk.domain;

import java.io.Serializable;

public class BaseBean implements Serializable {
    /** Log tag: the simple class name (transient, so it stays out of JSON). */
    public transient String TAG = getClass().getSimpleName();
}
