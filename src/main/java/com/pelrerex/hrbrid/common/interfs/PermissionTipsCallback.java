/*
 * Callback reporting whether a permission tip was confirmed or cancelled.
 */
package com.pelrerex.hrbrid.common.interfs;

public interface PermissionTipsCallback {

    /**
     * 确认
     */
    void onConfirm();

    /**
     * 取消
     */
    void onCancel();

}
