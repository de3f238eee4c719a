package com.netease.mobsec.deviceid;

/**
 * 厂商开放设备标识符（OpenID）回调。
 */
public interface NEOpenIDCallback {
    /**
     * 获取厂商开放设备标识符（OpenID）完成后的回调。
     *
     * @param returnCode 返回码。
     * @param openId     OpenID。
     */
    void onResult(int returnCode, String openId);
}
