/*
 * Handles a broadcast that may clear the timestamp on one of four records held by the
 * SupportChecker singleton. It first checks whether the broadcast targets this app's package. An
 * integer extra picks the targeting mode: one package name, a list of names, or any other value
 * meaning every receiver applies it. A string extra then chooses which record gets its timestamp
 * set to zero.
 */
package com.netease.mobsec.deviceid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;

public class ConfigResetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        boolean shouldReset;
        // Mode 1 compares a single package-name extra and mode 2 checks membership in a list
        // extra. Any other value resets unconditionally, including the default 0 returned when the
        // extra is missing.
        switch (intent.getIntExtra(decode(new char[]{}, ""), 0)) {
            case 1:
                shouldReset = TextUtils.equals(intent.getStringExtra(decode(new char[]{}, "")),
                        context.getPackageName());
                break;
            case 2:
                ArrayList<String> packages = intent.getStringArrayListExtra(
                        decode(new char[]{}, ""));
                // A missing list counts as not targeted rather than throwing.
                shouldReset = (packages != null && packages.contains(context.getPackageName()));
                break;
            default:
                shouldReset = true;
                break;
        }
        if (shouldReset) {
            IdRecord recordToReset = null;
            String action = intent.getStringExtra(decode(new char[]{}, ""));
            SupportChecker supportChecker = SupportChecker.getInstance();
            // Actions are compared in order, and an action matching none leaves recordToReset
            // null, so nothing changes.
            if (decode(new char[]{}, "").equals(action)) {
                recordToReset = supportChecker.actionInfo;
            } else if (decode(new char[]{}, "").equals(action)) {
                recordToReset = supportChecker.methodInfo;
            } else if (decode(new char[]{}, "").equals(action)) {
                recordToReset = supportChecker.columnInfo;
            } else if (decode(new char[]{}, "").equals(action)) {
                recordToReset = supportChecker.authorityInfo;
            }
            if (recordToReset != null) {
                recordToReset.timestamp = 0;
            }
        }
    }

    /**
     * Rewrites the given array in place and wraps it in the returned string. Chars above 255 are
     * XORed with the low byte of the repeating key. Others pass through a fixed chain of byte
     * rotations, additions and XORs that mixes in the position and ends with the key byte.
     */
    public static String decode(char[] chars, String key) {
        int length = key.length();
        for (int index = 0; index < chars.length; index++) {
            char c = chars[index];
            if (c > 255) {
                chars[index] = (char)((c ^ (key.charAt(index % length) & 0xFF)) & 0xFFFF);
            } else {
                int intermediate = (((((c << 7 | c >> 1) & 0xFF) + index & 0xFF) ^ index) & 0xFF);
                intermediate = ((intermediate + 214) & 0xFF);
                intermediate = (((((intermediate << 7 & 0xFF) ^ (intermediate >> 1 & 0xFF)) & 0xFF) - 42) & 0xFF);
                charArrayStore(chars, index, (((((intermediate << 5 & 0xFF) | (intermediate >> 3 & 0xFF)) & 0xFF) ^ key.charAt(index % length)) & 0xFF));
            }
        }
        return new String(chars);
    }

    private static void charArrayStore(char[] chars, int index, int value) {
        chars[index] = (char) value;
    }
}
