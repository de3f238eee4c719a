package com.alritra.survey;

/**
 * The survey SDK's entry for the game: one SurveyManager for the process.
 */
public class SurveyAPI extends SurveyManager {

    private static final SurveyAPI ins = new SurveyAPI();

    private SurveyAPI() {
    }

    public static SurveyAPI getInstance() {
        return ins;
    }
}
