package com.alritra.survey.bean;

/**
 * The new identity for a verified user who changes it (SurveyManager.reSurvey).
 */
public class ReSurveyBean extends SurveyBean {

    public ReSurveyBean(String citizenId, String citizenName) {
        super(citizenId, citizenName);
    }
}
