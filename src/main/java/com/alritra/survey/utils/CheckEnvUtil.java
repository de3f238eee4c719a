package com.alritra.survey.utils;

import android.app.Activity;

import com.alritra.survey.bean.SurveyConfig;

public class CheckEnvUtil {

    /**
     * Whether this app runs without the survey: when the game's config leaves it off, or names
     * no real-name service or broker to use. Logged, so that a game can see why no survey comes.
     */
    public static boolean currentPkgDntNeedSurvey(Activity activity, SurveyConfig config) {
        boolean dntNeed = config == null || !config.isEnableSurvey() || config.getHttpServer() == null || config.getTcpServer() == null;
        LogUtils.d(activity.getPackageName() + (dntNeed ? " runs without the survey" : " needs the survey"));
        return dntNeed;
    }
}
