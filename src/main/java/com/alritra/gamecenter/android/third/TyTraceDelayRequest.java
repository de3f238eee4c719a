/*
 * Request body with app, game and device fields that is posted to the delay endpoint and extended
 * by TyTraceCallbackStrategyRequest for payment reports. Each field has a plain getter and setter
 * with no checks, so a field left unset stays null in the request.
 */
package com.alritra.gamecenter.android.third;

public class TyTraceDelayRequest {
	
	private String appId;
	private String gameId;
	private String projectId; //项目id
	private String osName;// 操作系统名称: ios/android
	private String osVersion; // 操作系统的版本
	private String deviceId; // 设备的唯一id
	private String clientId; // 客户端标记
	private String deviceType;// 设备类型 Pad phone
	private String deviceName; // 设备名称
	private String hardwareName;//硬件名称
	private String cloudId;
	private String carrierName;//运营商名字
	/**
	 * sdk_yidun_device_id, original_device_id and oaid are separate identifiers, each kept apart
	 * from deviceId.
	 */
	private String sdk_yidun_device_id;
	private String original_device_id;
	private String oaid;
	private String packageName;


	/**
	 * Getters return exactly what the matching setter stored, or null if it was never called.
	 */
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getCarrierName() {
		return carrierName;
	}

	public void setCarrierName(String carrierName) {
		this.carrierName = carrierName;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}


	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getHardwareName() {
		return hardwareName;
	}

	public void setHardwareName(String hardwareName) {
		this.hardwareName = hardwareName;
	}

	public String getOaid() {
		return oaid;
	}

	public void setOaid(String oaid) {
		this.oaid = oaid;
	}

	public String getOriginal_device_id() {
		return original_device_id;
	}

	public void setOriginal_device_id(String original_device_id) {
		this.original_device_id = original_device_id;
	}

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getSdk_yidun_device_id() {
		return sdk_yidun_device_id;
	}

	public void setSdk_yidun_device_id(String sdk_yidun_device_id) {
		this.sdk_yidun_device_id = sdk_yidun_device_id;
	}

	/**
	 * Unlike the other fields, packageName's setter comes before its getter and takes a parameter
	 * named pkg; it behaves the same way.
	 */
	public void setPackageName(String pkg) {
        this.packageName = pkg;
    }

    public String getPackageName() {
		return packageName;
    }
}
