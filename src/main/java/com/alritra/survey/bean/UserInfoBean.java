package com.alritra.survey.bean;

/**
 * The logged-in user: the account's id and the login token the SDK server gave.
 */
public class UserInfoBean {
    private int userId;
    private String jwtToken;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getJwtToken() {
        return jwtToken;
    }

    public void setJwtToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }
}
