package com.alritra.gamecenter.android.thirdSDK;

/**
 * A plug-in that names itself and its version in the common request parameters.
 */
public interface SDKIdentifier {
    String getSdkID();

    String getSdkRealVersion();

    int getSdkBusinessVersion();
}
