/*
 * Carries version data for an update check: current and new version codes and names, the package
 * URL and length, update type, two CRC values, device type, extension strings and module URLs and
 * versions. hasNewVersion compares the codes. clear resets most fields before reuse.
 */
package com.pelrerex.hrbrid.common.bean;

import com.pelrerex.hrbrid.util.LogUtil;

public class VersionInfo extends com.pelrerex.sdk.domain.BaseBean {
	
	public float curVerCode;//绑定后设备当前版本
	public String curVerName;//绑定后设备当前版本名称
	
	public float newVerCode;
	public String newVerName;
	
	public String updateInfo;
	
	public String fileUrl;
	
	public int fileLen;
	
	public int updateType;
	
	public long crcBin;
	
	public long crcDes;
	
	public short deviceType;//设备类型
	
	public String curExt;
	
	public String newExt;

	public String newModuleUrl;
	public int newModuleVer;
	public String currentModuleUrl;
	public int currentModuleVer;


	public VersionInfo(){
		
	}
	
	/**
	 * 构造函数
	 * @param type 该type是指要绑定或升级的设备类型
	 */
	public VersionInfo(short type){
		this.deviceType = type;
	}
	
	/**
	 * Numbers go to 0 and strings to null, except updateType and deviceType, which go to -1.
	 * fileLen, curExt, newExt and the four module fields are left as they were.
	 */
	public void clear(){
		curVerCode = 0;//绑定后设备当前版本
		curVerName = null;//绑定后设备当前版本名称
		
		newVerCode = 0;
		newVerName = null;
		
		updateInfo = null;
		
		fileUrl = null;
		
		updateType = -1;
		
		crcBin = 0;
		
		crcDes = 0;
		
		deviceType = -1;
	}

	/**
	 * 如果当前版本也是0，则认为无新版本，所以需要大于0
	 */
	public boolean hasNewVersion(){
		LogUtil.e(TAG,"==当前版本=："+curVerCode+"新版本："+newVerCode);
		return curVerCode > 0 && newVerCode > curVerCode;
	}

	/**
	 * 如果当前版本也是0，则认为无新版本，所以需要大于0
	 */
	public boolean hasNewVersion(float ver){
		return ver > 0 && newVerCode > ver;
	}


	@Override
	public String toString() {
		return "VersionInfo{" +
				"curVerCode=" + curVerCode +
				", curVerName='" + curVerName + '\'' +
				", newVerCode=" + newVerCode +
				", newVerName='" + newVerName + '\'' +
				", updateInfo='" + updateInfo + '\'' +
				", fileUrl='" + fileUrl + '\'' +
				", fileLen=" + fileLen +
				", updateType=" + updateType +
				", crcBin=" + crcBin +
				", crcDes=" + crcDes +
				", deviceType=" + deviceType +
				", curExt='" + curExt + '\'' +
				", newExt='" + newExt + '\'' +
				", newModuleUrl='" + newModuleUrl + '\'' +
				", newModuleVer=" + newModuleVer +
				", currentModuleUrl='" + currentModuleUrl + '\'' +
				", currentModuleVer=" + currentModuleVer +
				'}';
	}
	
}
