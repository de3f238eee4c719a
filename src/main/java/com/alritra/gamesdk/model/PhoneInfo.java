/*
 * Holds ten device fields as Strings, each with a plain getter and setter. Each field stays null
 * until its setter runs, and the setters accept any value without checking.
 */
package com.alritra.gamesdk.model;

/**
 * The device's description sent with logins.
 */
public class PhoneInfo {
    private String device;
    private String phoneType;
    private String cpuId;
    private String deviceName;
    /**
     * phoneNum is a String, so leading zeros and a plus sign are kept as given.
     */
    private String phoneNum;
    private String buildName;
    private String hardwareName;
    private String osVersion;
    private String osName;
    /**
     * apiLevel is a String like the rest, so a numeric API level must be turned into text before
     * setApiLevel.
     */
    private String apiLevel;

    public String getDevice() { return device; }
    public void setDevice(String device) { this.device = device; }
    public String getPhoneType() { return phoneType; }
    public void setPhoneType(String phoneType) { this.phoneType = phoneType; }
    public String getCpuId() { return cpuId; }
    public void setCpuId(String cpuId) { this.cpuId = cpuId; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public String getPhoneNum() { return phoneNum; }
    public void setPhoneNum(String phoneNum) { this.phoneNum = phoneNum; }
    public String getBuildName() { return buildName; }
    public void setBuildName(String buildName) { this.buildName = buildName; }
    public String getHardwareName() { return hardwareName; }
    public void setHardwareName(String hardwareName) { this.hardwareName = hardwareName; }
    public String getOsVersion() { return osVersion; }
    public void setOsVersion(String osVersion) { this.osVersion = osVersion; }
    public String getOsName() { return osName; }
    public void setOsName(String osName) { this.osName = osName; }
    public String getApiLevel() { return apiLevel; }
    public void setApiLevel(String apiLevel) { this.apiLevel = apiLevel; }
}
