/*
 * Serializable base class whose TAG holds the runtime subclass's simple name.
 */
package com.pelrerex.hrbrid.common.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
    public String TAG = this.getClass().getSimpleName();
}
