/*
 * Filled by LoginResult from the login answer; fields the answer lacks are empty strings.
 */
package com.alritra.gamesdk.login.model.data;

/**
 * The logged-in account.
 */
public class LoginInfo {
    public String appId;
    public String authorCode;
    public String userId;
    public String token;
    public String snsId;
    public String mobile;
    public String userName;
}
