/*
 * Receives an asynchronous result as a status code, a typed result and a message.
 */
package com.alritra.gamesdk.api;

public interface ExtendCallBack<T> {
    void onResult(int code, T result, String msg);
}
