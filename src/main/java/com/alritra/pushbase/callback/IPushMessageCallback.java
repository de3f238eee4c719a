package com.alritra.pushbase.callback;

import com.alritra.pushbase.params.PushEnum;

/**
 * The game's handler of push messages. message is the message's extra fields as JSON text.
 */
public interface IPushMessageCallback {

    void onMessageReceive(PushEnum push, String message);

    void onMessageClick(PushEnum push, String message);

    void onMessageComplete(PushEnum push);
}
