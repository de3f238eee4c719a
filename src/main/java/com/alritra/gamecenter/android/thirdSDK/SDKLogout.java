/*
 * Plug-ins told of a logout; registered by name in LogoutSDKs.
 */
package com.alritra.gamecenter.android.thirdSDK;

public interface SDKLogout {
    void logout();
}
