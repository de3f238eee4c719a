/*
 * Accepts every call of the tracker methods it overrides and does nothing, so callers can use it
 * without checks; isMainProcess answers false.
 */
package com.calrivik.log;

import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.EventType;
import com.calrivik.log.ebarton.ProfileType;

/**
 * The tracker handed out for a project that has none: it records nothing.
 */
public class GASDKAPIEmptyImplementation extends GASDKAPI {

    @Override
    public boolean isMainProcess() {
        // Answers false, so code that runs only in the main process does no work for this tracker.
        return false;
    }

    @Override
    public void stopTrackTaskThread() {
    }

    @Override
    public void resumeTrackTaskThread() {
    }

    @Override
    public void userAgreePrivacy() {
    }

    @Override
    public void addCommonParameter(String key, String value) {
    }

    /**
     * Events are dropped: not stored and not sent.
     */
    @Override
    public void track(String eventName, ParamsBuilder params) {
    }

    @Override
    public void track(EventType eventType, String eventName, ParamsBuilder params) {
    }

    @Override
    public void profileTrack(ProfileType eventName, ParamsBuilder params) {
    }

    @Override
    public void profileTrack(ProfileType eventName, ParamsBuilder params, String profileSubjectType, String profileSubjectPrimary) {
    }
}
