package com.alritra.gamecenter.android.third;

/**
 * Channel reporter; getPB reads type, version and update time for every event.
 */
public interface TyTraceReporter {

    /**
     * @param flag 事件标识
     * @description 渠道事件上报，结果通过 result 回调
     */
    void onEventReport(String flag, String data, ReporterResult result);

    /**
     * Receives the channel report outcome and message.
     */
    interface ReporterResult {
        void onResult(boolean success, String msg);
    }

    /**
     * @return 渠道类型
     */
    String getChannelType();


    /**
     * @return 渠道版本号
     */
    String getChannelVersion();


    /**
     * @return 渠道更新时间
     */
    String getChannelUpdateTime();
}
