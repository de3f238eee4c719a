package com.garlarel.zhxfshell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import com.alritra.gamesdk.api.SDKAPITest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.geckoview.GeckoRuntime;
import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.GeckoView;
import org.mozilla.geckoview.WebExtension;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's and the game page's part around the shell, for the tests and Start: the launcher
 * activity created as the manifest declares it, the bridge extension's start-up on its native
 * ports (as background.js and content.js do it), the page's bridge calls through window.prompt,
 * and the callbacks the page receives.
 */
final class GamePage {
    final Application app = RuntimeEnvironment.getApplication();
    final ActivityController<? extends Activity> controller;
    /** The extension's background script: it connects once for the process's runtime. */
    private static WebExtension extension;
    private static WebExtension.Port control;
    final List<JSONObject> callbacks = new ArrayList<>();
    JSONObject prepare;
    WebExtension.Port page;

    /** Starts the app from its launcher entry, and the page once the app prepared the bridge. */
    GamePage() throws Exception {
        // Android sets it; Robolectric does not.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric)");
        if (control != null) control.takeMessages(); // an earlier game's
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        WebExtension installed = GeckoRuntime.getDefault(app).getWebExtensionController().installed("zhxf-native-bridge@zhxf.local");
        if (installed != extension) {
            extension = installed;
            control = extension.connectNative("zhxf_control");
            control.postFromExtension(new JSONObject().put("type", "control_ready"));
        }
        ready();
    }

    MainActivity activity() {
        return (MainActivity) controller.get();
    }

    GeckoSession session() {
        return ((GeckoView) ((ViewGroup) activity().findViewById(android.R.id.content)).getChildAt(0)).getSession();
    }

    /** Takes the app's next prepare (sent once the start page is resolved), answers ready and opens the page. */
    void ready() throws JSONException {
        List<JSONObject> sent = new ArrayList<>();
        SDKAPITest.await(() -> {
            sent.addAll(control.takeMessages());
            return sent.stream().anyMatch(m -> "prepare".equals(m.optString("type")));
        });
        for (JSONObject message : sent) if ("prepare".equals(message.optString("type"))) prepare = message;
        control.postFromExtension(new JSONObject().put("type", "ready").put("generation", prepare.getLong("generation")));
        connectPage();
    }

    /** content.js at the start of the page the session shows: connects its port. */
    void connectPage() throws JSONException {
        page = extension.connectNative(session(), "zhxf_page");
        page.postFromExtension(new JSONObject().put("type", "connected").put("generation", prepare.getLong("generation")));
    }

    /** window.ZhxfNative.method(args...) as content.js sends it: the prompt's answer text. */
    String call(String method, Object... args) throws JSONException {
        return call(prepare.getString("token"), method, new JSONArray(args));
    }

    String call(String token, String method, JSONArray args) throws JSONException {
        String answer = session().prompt("__ZHXF_BRIDGE_V1__"
                + new JSONObject().put("token", token).put("method", method).put("args", args));
        idle();
        return answer;
    }

    /** The callbacks the page received since the last call, oldest first ({method, args}). */
    List<JSONObject> received() throws JSONException {
        idle();
        List<JSONObject> taken = new ArrayList<>();
        for (JSONObject message : page.takeMessages()) {
            taken.add(new JSONObject().put("method", message.getString("method"))
                    .put("args", new JSONArray(message.getString("argsJson"))));
        }
        return taken;
    }

    /** Waits for the page's next callback of this name and gives its arguments. */
    JSONArray await(String method) throws JSONException {
        JSONObject[] found = new JSONObject[1];
        SDKAPITest.await(() -> {
            try {
                callbacks.addAll(received());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            found[0] = callbacks.stream().filter(c -> method.equals(c.optString("method"))).findFirst().orElse(null);
            return found[0] != null;
        });
        callbacks.remove(found[0]);
        return found[0].getJSONArray("args");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
