/*
 * Turns a library name into the name it is looked up under.
 */
package com.netease.mobsec.deviceid;

public interface LibNameMapper {
    String mapLibName(String libName);
}
