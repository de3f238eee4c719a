/*
 * Links two event-bus events through one static flag. A register event sets the flag, and the next
 * login event reads it, clears it, then calls each listener on a copy of the list. Subscribing
 * happens in the static initializer, so events published before the class is first loaded are
 * missed. Listeners are only ever added, so each one hears every later login.
 */
package com.alritra.gamesdk.login;

import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.login.model.data.LoginInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners after each login whether the account was registered by it: a verify code
 * login that created the account (REGISTER_SUCCESS_DATA) followed by LOGIN_SUCCESS_DATA.
 */
public class UserRegisterManager {

    public interface userRegisterListener {
        void call(Boolean isRegister, String userId);
    }

    private static final List<userRegisterListener> LISTENERS = new ArrayList<>();
    private static boolean sRegistered;

    static {
        EventBus.subscribe("REGISTER_SUCCESS_DATA", new EventHandler<Object>() {
            @Override
            public void call(Object data) {
                JSONObject result = data instanceof JSONObject ? ((JSONObject) data).optJSONObject("result") : null;
                // Any data other than a JSONObject whose result has isNew true clears the flag, so
                // a later non-new register event cancels an earlier one.
                sRegistered = result != null && result.optBoolean("isNew");
            }
        });
        EventBus.subscribe("LOGIN_SUCCESS_DATA", new EventHandler<LoginInfo>() {
            @Override
            public void call(LoginInfo info) {
                boolean registered = sRegistered;
                // Cleared before the listeners run, so a login with no register event before it
                // reports false.
                sRegistered = false;
                List<userRegisterListener> listeners;
                synchronized (LISTENERS) {
                    // The copy lets a listener add another listener without breaking the loop; one
                    // added during this call first hears the next login.
                    listeners = new ArrayList<>(LISTENERS);
                }
                for (userRegisterListener listener : listeners) {
                    listener.call(registered, info.userId);
                }
            }
        });
    }

    public static void checkUserIsRegister(userRegisterListener listener) {
        synchronized (LISTENERS) {
            LISTENERS.add(listener);
        }
    }
}
