package com.garlarel.zhxfshell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import standin.ShellRoutes;
import standin.StandInServer;

/**
 * The start (README): the app in Robolectric, its host here, as a person starts it, against the
 * stand-in server. It plays the bridge extension's start-up, then sends the game page's calls of
 * the file named by -Dpage.calls (one a line: a bridge method and its arguments as a JSON array;
 * "#" starts a comment) through window.prompt, and prints each answer, each callback the page
 * receives and the title and texts of each screen, dialog or toast that opens. With no file it
 * prints the page it loaded and the bridge's state.
 *
 *   mvn -B test -Dtest=Start -Dpage.calls=examples/page-calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final String CONFIG = "{\"20606\":{\"webShellVersion\":\"index_4.6.3.0\",\"forceUpdateUrl\":\"\"}}";
    private static final String PAGE = "<!doctype html><title>zhxf game start page (stand-in)</title>";

    private final List<Dialog> dialogs = new ArrayList<>();
    private int toasts;

    @Test
    public void start() throws Exception {
        try (StandInServer server = StandInServer.start()) {
            String config = System.getProperty("shell.config");
            ShellRoutes.serve(config == null ? CONFIG : Files.readString(Path.of(config)), PAGE);
            GamePage game = new GamePage();
            String url = game.page.sender.url;
            String html;
            try (InputStream in = new URL(url).openStream()) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Matcher title = Pattern.compile("<title>(.*)</title>").matcher(html);
            System.out.println("page " + url + (title.find() ? " \"" + title.group(1) + "\"" : ""));
            show(game);
            String calls = System.getProperty("page.calls");
            if (calls == null) {
                System.out.println("state " + new JSONObject(game.call("getSdkState")).get("value"));
                return;
            }
            for (String line : Files.readAllLines(Path.of(calls))) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] parts = line.split("\\s+", 2);
                JSONArray args = new JSONArray(parts.length > 1 ? parts[1] : "[]");
                System.out.println("> " + parts[0] + " " + args);
                System.out.println("  answer " + game.call(game.prepare.getString("token"), parts[0], args));
                show(game);
            }
        }
    }

    /** Until nothing new came for a second (ten at most): the page's callbacks and what opened. */
    private void show(GamePage game) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        long quiet = System.currentTimeMillis() + 1_000;
        while (System.currentTimeMillis() < Math.min(end, quiet)) {
            boolean seen = false;
            for (JSONObject callback : game.received()) {
                System.out.println("  callback " + callback.getString("method") + " " + callback.get("args"));
                seen = true;
            }
            for (Intent intent; (intent = shadowOf(game.app).getNextStartedActivity()) != null; seen = true) {
                if (intent.getComponent() == null) {
                    System.out.println("  opens another app: " + intent.getAction() + " " + intent.getData());
                    continue;
                }
                Activity screen = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                System.out.println("  screen " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\" "
                        + texts(screen.getWindow().getDecorView(), new ArrayList<>()));
            }
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialogs.contains(dialog) || !dialog.isShowing()) continue;
                dialogs.add(dialog);
                System.out.println("  dialog " + texts(dialog.getWindow().getDecorView(), new ArrayList<>()));
                // The window manager gives the new window the focus.
                ((ShadowViewRootImpl) Shadow.extract(dialog.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
                seen = true;
            }
            if (toasts < ShadowToast.shownToastCount()) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("  toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
                seen = true;
            }
            if (seen) quiet = System.currentTimeMillis() + 1_000;
            Thread.sleep(20);
        }
    }

    /** The texts a person sees in a view tree, in order. */
    private static List<String> texts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) return into;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }
}
