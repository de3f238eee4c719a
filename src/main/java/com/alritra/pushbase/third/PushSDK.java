package com.alritra.pushbase.third;

import android.content.Context;

import com.alritra.pushbase.callback.IPushMessageCallback;
import com.alritra.pushbase.params.PushParams;

/**
 * A push channel. It registers itself in PushSDKRegister, and SDKManager fans the calls out to it.
 */
public interface PushSDK extends SDK {

    void regist(Context context, PushParams params);

    void setUserId(String userId);

    void setMessageHanlder(IPushMessageCallback callback);
}
