package com.alritra.gamesdk.event;

/**
 * Receives the data published under the name it is subscribed to.
 */
public interface EventHandler<T> {
    void call(T data);
}
