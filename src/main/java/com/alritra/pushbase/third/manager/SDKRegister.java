/*
 * Maps names to SDK instances under the map's own lock. Registering a name again replaces the
 * earlier instance, and getAllSDK returns a new list copy in HashMap order, empty when nothing is
 * registered.
 */
package com.alritra.pushbase.third.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class SDKRegister<T> {
    private final HashMap<String, T> sdkMap = new HashMap<>();

    protected SDKRegister() {

    }

    public void regist(String name, T sdk) {
        synchronized (sdkMap) {
            sdkMap.put(name, sdk);
        }
    }

    public T getSDK(String name) {
        synchronized (sdkMap) {
            return sdkMap.get(name);
        }
    }

    public List<T> getAllSDK() {
        synchronized (sdkMap) {
            if (sdkMap.size() <= 0) {
                return new ArrayList<>();
            }
            return new ArrayList<>(sdkMap.values());
        }
    }


}
