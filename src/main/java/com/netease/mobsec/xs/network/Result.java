package com.netease.mobsec.xs.network;

/**
 * Answer of the device SDK: a code and, with 200 (or 201, the payload kept locally when the server
 * could not be reached), the token. Other codes: 1000 no payload, 1002 unreadable answer, 1003 not
 * initialised or no server address, 1005 token not decrypted, 1006 called on the main thread,
 * 1007 bad argument, 1008 could not run; otherwise the server's status.
 */
public class Result {
    public final int code;
    public final String token;

    public Result(int code, String token) {
        this.code = code;
        this.token = token;
    }

    public static Result fromCode(int code) {
        return new Result(code, "");
    }

    public int getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Result{code=" + code + ", token=" + token + "}";
    }
}
