/*
 * Callback for an update check, given a result code and a download URL.
 */
package com.pelrerex.hrbrid.common.interfs;

public interface CheckUpdateCallback {
	public void checkUpCallback(int resultCode, Object downloadUrl);

}
