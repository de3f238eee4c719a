/*
 * Unchecked exception LibInstaller throws when a library cannot be extracted.
 */
package com.netease.mobsec.deviceid;

public class LibLoadException extends RuntimeException {
    public LibLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
