package com.alritra.gamesdk.pay;

public class PayErrorCodeHandler {

    /**
     * The order refusals the server means for the game (30300..30310, e.g. limits on minors'
     * payments): they go to the pay callback as they are.
     */
    public static boolean isOrderCallbackCode(int code) {
        return code >= 30300 && code <= 30310;
    }
}
