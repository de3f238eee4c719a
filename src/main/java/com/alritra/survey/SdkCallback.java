package com.alritra.survey;

/**
 * The survey SDK's callbacks to the game, each called on the main thread.
 */
public interface SdkCallback {

    /** The user's survey info (JSON with a boolean "verified") as the service pushed it. */
    interface SurveyInfoChanged {
        void onSuccess(String surveyInfo);
    }

    /** A real-name verification: the service's answer as JSON text, or why it failed. */
    interface Survey {
        void onFail(String error);

        void onSuccess(String surveyInfo);
    }

    /** A change of the verified identity, answered as Survey is. */
    interface ReSurvey {
        void onFail(String error);

        void onSuccess(String surveyInfo);
    }
}
