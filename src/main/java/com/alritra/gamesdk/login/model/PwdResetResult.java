package com.alritra.gamesdk.login.model;

/**
 * The answer to a password reset: result {code, info}.
 */
public class PwdResetResult extends VerifyCodeModel {
}
