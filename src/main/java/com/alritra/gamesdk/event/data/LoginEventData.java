package com.alritra.gamesdk.event.data;

import android.content.Context;
import android.os.Bundle;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.util.SDKLog;

import java.util.HashMap;

public class LoginEventData {

    /**
     * The fields of a login request. They stand in this non-generic class so that code holding a
     * raw Login reads them with their types.
     */
    public static class LoginFields {
        /** The login way (plug-in name in LoginSDKs) that serves this request. */
        public String sdkName;
        public HashMap<String, String> extras;
        /** Told the result of the login. */
        public SDKCallBack.Login login;
        /** Told the result of a command (thirdExtendInfo). */
        public SDKCallBack.Extend extend;
        public String thirdExtendInfo;
        /** The login way that asked another way to log in for it (e.g. "yidunlogin"). */
        public String internalChannelName;
        public Context context;

        /**
         * Hands the request to another login way.
         */
        public void setProxySdkName(String sdkName) {
            this.sdkName = sdkName;
        }
    }

    public static class Login<T> extends LoginFields {
        public Login() {
        }

        /**
         * A copy of the other request's fields.
         */
        public Login(LoginFields other) {
            sdkName = other.sdkName;
            extras = other.extras;
            login = other.login;
            extend = other.extend;
            thirdExtendInfo = other.thirdExtendInfo;
            internalChannelName = other.internalChannelName;
            context = other.context;
        }
    }

    /**
     * A request whose asker takes the plug-in's sns id (or token) itself instead of the SDK's
     * server login.
     */
    public abstract static class SDKDirectlyLogin extends Login<String> {
        public SDKDirectlyLogin(LoginFields login) {
            super(login);
        }

        public abstract void onGetSnsIdSuc(String snsId, String token, Bundle extras, SDKCallBack.Sns listener);

        public void onGetSnsIdFail(int code, String msg) {
            SDKLog.e("sns id failed: " + code + " " + msg);
        }

        public void onGetToken(String token) {
            SDKLog.i("token got by " + sdkName);
        }
    }
}
