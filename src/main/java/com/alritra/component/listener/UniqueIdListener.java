package com.alritra.component.listener;

/**
 * Answers of DeviceInfo.getDeviceId: the OAID first, then the Google advertising id, then the
 * device id.
 */
public interface UniqueIdListener {

    void onOAIDAvalid(boolean isSupported, String oaid, String vaid, String aaid);

    void onGAID(boolean isLimitAdTrackingEnabled, String gaid);

    void onDeviceId(String deviceId);
}
