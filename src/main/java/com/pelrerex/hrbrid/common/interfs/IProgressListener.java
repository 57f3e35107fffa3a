/*
 * Callback through which a task reports a changed progress value.
 */
package com.pelrerex.hrbrid.common.interfs;

public interface IProgressListener {

	/**
	 * 刷新进度
	 */
	public void onProgressChanged(int progress);

}
