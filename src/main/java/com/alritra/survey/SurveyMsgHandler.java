/*
 * Routes messages from the messaging layer into SurveyManager. A payload on the one push topic it
 * accepts becomes the cached status and goes to the status-change listener. A lost connection
 * clears the cache, so getSurveyInfo returns "" and asks for a refresh.
 */
package com.alritra.survey;

import com.alritra.survey.message.MessagingManager;
import com.alritra.survey.utils.LogUtils;

public class SurveyMsgHandler implements MessagingManager.MsgHandler {
    private final static String TAG = "SurveyMsgHandler";

    private final SurveyManager mApi;

    public SurveyMsgHandler(SurveyManager api) {
        this.mApi = api;
    }

    @Override
    public void onMsgArrive(String topicName, String payload) {
        // Exact string match; payloads on any other topic are dropped before logging.
        if (!"anti-addiction://modulus/push".equals(topicName)) {
            return ;
        }
        LogUtils.d(TAG + ", onMsgArrive, topicName:" + topicName + ", payload:" + payload);
        // The cache is updated even when no listener is registered.
        mApi.setSurveyInfo(payload);
        SdkCallback.SurveyInfoChanged changed = mApi.getSurveyInfoChanged();
        if (null != changed) {
            changed.onSuccess(payload);
        } else {
            LogUtils.e(TAG + ", onMsgArrive: SurveyInfoChanged callback =null!");
        }
    }

    @Override
    public void onConnectionLost() {
        LogUtils.d(TAG + ", onConnectionLost");
        mApi.clearSurveyCache();
    }
}
