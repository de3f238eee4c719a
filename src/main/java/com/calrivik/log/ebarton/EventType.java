/*
 * Each constant carries the lower-case text sent as an event's type; PAY gives "pay".
 */
package com.calrivik.log.ebarton;

/**
 * The "type" field of an event.
 */
public enum EventType {
    TRACK("track"),
    PROFILE("profile"),
    LOGIN("login"),
    PAY("pay"),
    GAME("game");

    private final String eventType;

    EventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventType() {
        return eventType;
    }
}
