/*
 * Contract for a host that opens native input sessions from JSON options and then tracks them by
 * session id.
 */
package com.garlarel.zhxfshell;

interface NativeInputHost {
    long LEASE_MS = 5000;

    boolean show(String optionsJson);

    String getState(String sessionId, boolean renew);

    void update(String sessionId);

    void hide(String sessionId);

    void close();
}
