package com.alritra.gamesdk.api;

/**
 * A result with its data: status 0 is success. The nested types are the SDK's other callbacks.
 */
public interface SDKCallBack<T> {
    void call(int status, T data, String info);

    interface Login {
        void callback(int code, String msg);
    }

    interface Pay {
        void callback(int code, String msg);
    }

    interface Base1 {
        void callback(int code, String msg);
    }

    interface Extend {
        void callback(int code, String msg);
    }

    interface GetThirdCommon {
        void callback(int code, String msg);
    }

    /**
     * The answer to an sns id login; returning 18 hands the result on to LoginManager as well.
     */
    interface Sns {
        int callback(int code, String msg);
    }

    /**
     * The result of a WeChat share or mini program launch (WeChat's errCode).
     */
    interface Weixin {
        void callback(int result);
    }

    interface FingerPointInfo {
        void onFingerPointInfo(int code, String msg, String deviceId);
    }

    interface LiveDetectInfo {
        void onLiveDetectInfo(int code, String msg, String info);
    }

    interface DeviceInfo {
        void onOaid(String oaid);

        void onOriginalDeviceID(String deviceId);

        void onGoogleId(String googleId);

        void onFingerPointId(String fingerPointId);
    }

    /**
     * A DeviceInfo that only logs; override the values wanted.
     */
    class SimpleDeviceInfoCallback implements DeviceInfo {
        @Override
        public void onOaid(String oaid) {
            com.alritra.gamesdk.util.SDKLog.d("oaid: " + oaid);
        }

        @Override
        public void onOriginalDeviceID(String deviceId) {
            com.alritra.gamesdk.util.SDKLog.d("device id: " + deviceId);
        }

        @Override
        public void onGoogleId(String googleId) {
            com.alritra.gamesdk.util.SDKLog.d("google id: " + googleId);
        }

        @Override
        public void onFingerPointId(String fingerPointId) {
            com.alritra.gamesdk.util.SDKLog.d("finger point id: " + fingerPointId);
        }
    }

    interface WXAuthorizeListener {
        void onWXAuthorizeCallback(int code, String data, String msg);
    }

    interface WXAuthInfoListener {
        void onWxAuthInfoCallback(int code, String data, String msg);
    }
}
