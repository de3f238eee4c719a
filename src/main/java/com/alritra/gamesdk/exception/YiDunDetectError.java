package com.alritra.gamesdk.exception;

/**
 * A request refused by the live detection (codes 7001001..7001003, 7000004).
 */
public class YiDunDetectError extends Throwable {
    private final int code;

    public YiDunDetectError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
