package com.calrivik.log.ebarton;

/**
 * The event name of a profile event: set the given properties, or set only those not yet set.
 */
public enum ProfileType {
    SET("profile_set"),
    SET_ONCE("profile_set_once");

    private final String eventType;

    ProfileType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventType() {
        return eventType;
    }
}
