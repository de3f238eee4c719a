/*
 * The operations one project's events go through; LogNetMsgCenter uses setUserId and track.
 */
package com.calrivik.log.logapi;

import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.EventType;
import com.calrivik.log.ebarton.ProfileType;

/**
 * The event tracker of one project.
 */
public interface IGASDK {

    boolean isMainProcess();

    void stopTrackTaskThread();

    void resumeTrackTaskThread();

    long getMaxCacheSize();

    void setMaxCacheLogItems(long maxCacheSize);

    void deleteAll();

    void setUserId(String userId);

    void userAgreePrivacy();

    void addCommonParameter(String key, String value);

    /**
     * Tracks an event by name with its parameters; the other form also names its EventType.
     */
    void track(String eventName, ParamsBuilder params);

    void track(EventType eventType, String eventName, ParamsBuilder params);

    void profileTrack(ProfileType eventName, ParamsBuilder params);

    /**
     * Also names the profile's subject type and primary key.
     */
    void profileTrack(ProfileType eventName, ParamsBuilder params, String profileSubjectType, String profileSubjectPrimary);
}
