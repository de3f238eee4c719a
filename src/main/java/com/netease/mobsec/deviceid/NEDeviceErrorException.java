/*
 * An unchecked exception that carries only a message and no cause.
 */
package com.netease.mobsec.deviceid;

public class NEDeviceErrorException extends RuntimeException {
    public NEDeviceErrorException(String message) {
        super(message);
    }
}
