/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid), which is not served: the ids a device's OAID
 * service gives, with the members OaidV2SDK calls.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    boolean isLimited();

    boolean isSupportRequestOAIDPermission();

    String getOAID();

    String getVAID();

    String getAAID();
}
