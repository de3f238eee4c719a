package com.alritra.gamesdk.login.model;

/**
 * The answer to a verify code request: result {code, info, mobile}.
 */
public class VerifyCodeModel {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private int code;
        private String info;
        private String mobile;

        public int getCode() {
            return code;
        }

        public String getInfo() {
            return info;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
