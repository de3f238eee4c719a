package com.alritra.gamesdk.exception;

/**
 * A request refused by the captcha check (code 1: failed, -1: closed by the user).
 */
public class YiDunCaptchaError extends Throwable {
    private final int code;

    public YiDunCaptchaError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
