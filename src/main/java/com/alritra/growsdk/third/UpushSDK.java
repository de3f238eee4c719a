package com.alritra.growsdk.third;

import android.content.Context;

import com.alritra.gamecenter.android.third.params.UpushParams;

/**
 * A phone maker's push channel that U-Push carries; it registers itself in UpushSDKRegister.
 */
public interface UpushSDK {

    void channelRegist(Context context, UpushParams params);
}
