/*
 * Holds one shared instance whose purchase and diamond methods each send one "sdk_c_verify"
 * tracking event through GASDKMnanger and then return. None of them reads its arguments or calls
 * the supplied callback or listener, so callers get no result through them. Each event carries
 * "AlriTraDiamond" as sdk_event_tips, the method name as sdk_interface_type and a fixed
 * sdk_code_line value. A boolean pay-view flag is kept apart from these methods and is set and
 * read only through its own pair of accessors.
 */
package com.alritra.gamesdk.api;

import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;

/**
 * 钻石支付相关类，各接口仅上报调用事件
 */
public class AlriTraDiamond {

    /**
     * Created on the first getIns call and reused after that; the private constructor leaves
     * getIns as the only way to get an instance.
     */
    private static AlriTraDiamond ins;

    private AlriTraDiamond() {
    }

    public static AlriTraDiamond getIns() {
        if (ins == null) ins = new AlriTraDiamond();
        return ins;
    }

    /**
     * Starts false and changes only through setCanShowPayView; nothing else in this class reads
     * it.
     */
    private boolean canShowPayView = false;

    public void setCanShowPayView(boolean show) {
        canShowPayView = show;
    }

    public boolean canShowPayView() {
        return canShowPayView;
    }

    public void requestDiamondList(DiamondCallback callback) {
        GASDKMnanger.getGASDK().track("sdk_c_verify", SDKParamsBuilder.newInstance()
                .append("sdk_event_tips", "AlriTraDiamond")
                .append("sdk_interface_type", "requestDiamondList")
                .append("sdk_code_line", String.valueOf(63))
        );
    }

    public void buyDanJiProds(String extra, String callbackInfo, String transNo, final DanjiPurchaseListener listener) {
        GASDKMnanger.getGASDK().track("sdk_c_verify", SDKParamsBuilder.newInstance()
                .append("sdk_event_tips", "AlriTraDiamond")
                .append("sdk_interface_type", "buyDanJiProds")
                .append("sdk_code_line", String.valueOf(81))
        );
    }

    public void pay(String extra, String callbackInfo, String transNo, SDKCallBack.Pay callback) {
        GASDKMnanger.getGASDK().track("sdk_c_verify", SDKParamsBuilder.newInstance()
                .append("sdk_event_tips", "AlriTraDiamond")
                .append("sdk_interface_type", "pay")
                .append("sdk_code_line", String.valueOf(73))
        );
    }

    /**
     * All three buyCoinDirect overloads send the same sdk_interface_type, so in the tracking data
     * they differ only by their sdk_code_line value.
     */
    public void buyCoinDirect(String extra, String callbackInfo, String transNo, String customerUserId,
                              String payInfo, SDKCallBack.Pay callback) {
        GASDKMnanger.getGASDK().track("sdk_c_verify", SDKParamsBuilder.newInstance()
                .append("sdk_event_tips", "AlriTraDiamond")
                .append("sdk_interface_type", "buyCoinDirect")
                .append("sdk_code_line", String.valueOf(98))
        );
    }

    public void buyCoinDirect(String extra, String callbackInfo, String transNo, String customerUserId,
                              String roomID, String payInfo, SDKCallBack.Pay callback) {
        GASDKMnanger.getGASDK().track("sdk_c_verify", SDKParamsBuilder.newInstance()
                .append("sdk_event_tips", "AlriTraDiamond")
                .append("sdk_interface_type", "buyCoinDirect")
                .append("sdk_code_line", String.valueOf(116))
        );
    }

    public void consumeDiamond(String extra, String callbackInfo, String transNo,
                               String customerUserId, String payInfo, SDKCallBack.Pay callback) {
        GASDKMnanger.getGASDK().track("sdk_c_verify", SDKParamsBuilder.newInstance()
                .append("sdk_event_tips", "AlriTraDiamond")
                .append("sdk_interface_type", "consumeDiamond")
                .append("sdk_code_line", String.valueOf(133))
        );
    }

    /**
     * Both payDiamond overloads also share sdk_interface_type; the isBatch version is told apart
     * only by its sdk_code_line value.
     */
    public void payDiamond(String extra, String callbackInfo, String transNo,
                           String sessionKey, String payInfo, SDKCallBack.Pay callback) {
        GASDKMnanger.getGASDK().track("sdk_c_verify", SDKParamsBuilder.newInstance()
                .append("sdk_event_tips", "AlriTraDiamond")
                .append("sdk_interface_type", "payDiamond")
                .append("sdk_code_line", String.valueOf(151))
        );
    }

    public void payDiamond(String extra, String callbackInfo, String transNo,
                           String sessionKey, String payInfo, boolean isBatch, SDKCallBack.Pay callback) {
        GASDKMnanger.getGASDK().track("sdk_c_verify", SDKParamsBuilder.newInstance()
                .append("sdk_event_tips", "AlriTraDiamond")
                .append("sdk_interface_type", "payDiamond")
                .append("sdk_code_line", String.valueOf(159))
        );
    }

    public void buyCoinDirect(String extra, String callbackInfo, String transNo, String customerUserId,
                              SDKCallBack.Pay callback) {
        GASDKMnanger.getGASDK().track("sdk_c_verify", SDKParamsBuilder.newInstance()
                .append("sdk_event_tips", "AlriTraDiamond")
                .append("sdk_interface_type", "buyCoinDirect")
                .append("sdk_code_line", String.valueOf(167))
        );
    }

    /**
     * Declared for requestDiamondList callers; this class never invokes either method, so an
     * implementation receives nothing from it.
     */
    public interface DiamondCallback {
        void onSuccess(int code, String callbackInfo);

        void onFailure(int code, String callbackInfo);
    }


    /**
     * Passed to buyDanJiProds, which never calls onSuccess, onFail or onCancel.
     */
    public interface DanjiPurchaseListener {
        void onSuccess(String params);

        void onFail(String params);

        void onCancel(String params);
    }


}
