/*
 * An immutable id-and-name pair, made through its Builder or through ReSurveyBean, since its
 * constructor is package-private.
 */
package com.alritra.survey.bean;

/**
 * The identity the user enters for real-name verification: citizen id number and name.
 */
public class SurveyBean {
    private final String citizenId;
    private final String citizenName;

    /**
     * Package-private: code outside the package must use Builder, while ReSurveyBean in this
     * package calls the constructor directly.
     */
    SurveyBean(String citizenId, String citizenName) {
        this.citizenId = citizenId;
        this.citizenName = citizenName;
    }

    public String getCitizenId() {
        return citizenId;
    }

    public String getCitizenName() {
        return citizenName;
    }

    public static class Builder {
        private String citizenId;
        private String citizenName;

        public Builder withCitizenId(String citizenId) {
            this.citizenId = citizenId;
            return this;
        }

        public Builder withCitizenName(String citizenName) {
            this.citizenName = citizenName;
            return this;
        }

        /**
         * Fields never set stay null, and nothing is checked here.
         */
        public SurveyBean build() {
            return new SurveyBean(citizenId, citizenName);
        }
    }
}
