/*
 * Decides whether a content-provider-backed identifier service is supported, caches the answer and
 * can register a receiver for a broadcast. checkSupported first checks that the provider authority
 * resolves. It then queries a decoded URI and compares the token column of the first row with an
 * expected decoded string. The result is kept in cachedSupported, so later calls return it unless
 * force is true. readRow copies the token, code and expiry columns into a CacheToken, skipping
 * absent ones. getInstance hands out one shared instance.
 */
package com.netease.mobsec.deviceid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

public class SupportChecker {
    public IdRecord authorityInfo = new IdRecord(decode(new char[]{}, ""));
    public IdRecord actionInfo = new IdRecord(decode(new char[]{}, ""));
    public IdRecord methodInfo = new IdRecord(decode(new char[]{}, ""));
    public IdRecord columnInfo = new IdRecord(decode(new char[]{}, ""));
    public BroadcastReceiver receiver;
    /**
     * Null until the first check, then the last result, which is returned directly when force is
     * false.
     */
    public Boolean cachedSupported;

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully constructed
     * instance.
     */
    public static volatile SupportChecker instance;

    public final boolean checkSupported(Context context, boolean force) {
        if (cachedSupported != null && !force) {
            return cachedSupported;
        }

        String authority = decode(new char[]{}, "");
        String algorithm = SignatureUtils.digestAlgorithm;

        try {
            // A missing provider, or any exception while resolving it, caches false, so later
            // unforced calls skip the query.
            if (context.getPackageManager().resolveContentProvider(authority, 0) == null) {
                cachedSupported = false;
                return false;
            }
        } catch (Exception ignored) {
            cachedSupported = false;
            return false;
        }

        Cursor cursor = null;
        try {
            Uri serviceUri = Uri.parse(decode(new char[]{}, ""));

            cursor = context.getContentResolver().query(serviceUri, null, null, new String[]{
                    decode(new char[]{}, "")
            }, null);

            // A null cursor caches false and reaches the final return false.
            if (cursor == null) {
                cachedSupported = false;
            } else {
                CacheToken token = readRow(cursor);

                // The constant is the receiver of equals, so a null token gives false instead of
                // throwing.
                boolean result = decode(new char[]{}, "").equals(token.token);
                cachedSupported = result;
                return result;
            }
        } catch (Exception e) {
            cachedSupported = false;

            return false;
        } finally {
            // The cursor is closed on every exit, including the return of the comparison result.
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    public static SupportChecker getInstance() {
        // The unlocked check avoids synchronizing once the instance exists; the second check
        // inside the lock stops two threads from each creating one.
        if (instance == null) {
            synchronized (SupportChecker.class) {
                if (instance == null) {
                    instance = new SupportChecker();
                }
            }
        }
        return instance;
    }

    public static CacheToken readRow(Cursor cursor) {
        // Starts from a CacheToken built with null and 0, which is returned unchanged if the
        // cursor is already closed.
        CacheToken token = new CacheToken(null, 0);
        if (!cursor.isClosed()) {
            try {
                // The moveToFirst result isn't checked; on an empty cursor the getters throw, the
                // catch swallows it, and the fields keep whatever was set so far.
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(decode(new char[]{}, ""));
                // getColumnIndex returns -1 for an absent column, so that field keeps its default.
                if (columnIndex >= 0) {
                    String val = cursor.getString(columnIndex);
                    token.token = val;
                }

                int codeIdx = cursor.getColumnIndex(decode(new char[]{}, ""));
                if (codeIdx >= 0) {
                    token.code = cursor.getInt(codeIdx);
                }

                int resetTimeIdx = cursor.getColumnIndex(decode(new char[]{}, ""));
                if (resetTimeIdx >= 0) {
                    token.expireTime = cursor.getLong(resetTimeIdx);
                }
            } catch (Exception ex) {
            }
        }

        return token;
    }

    // Decodes the given characters in place with the key and returns them as a string.
    public static String decode(char[] chars, String key) {
        // Same scheme as the other decode methods, with constants 57 and 199 in the byte branch.
        int keyLen = key.length();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] > 255) {
                chars[i] = (char) ((0xFFFF) & (chars[i] ^ (key.charAt(i % keyLen) & 255)));
            } else {
                int tmp = ((((((chars[i] >> 1) | (chars[i] << 7)) & 255) + i & 255) ^ i) & 255) + 57 & 255;
                tmp = ((((tmp >> 1) & 255) ^ ((tmp << 7) & 255)) & 255) - 199 & 255;
                chars[i] = (char) (((((tmp << 5) & 255) | (tmp >> 3)) & 255 ^ key.charAt(i % keyLen)) & 255);
            }
        }
        return new String(chars);
    }


    public final void registerReceiver(Context context) {
        // Synchronized on this, so concurrent calls register at most one receiver; later calls do
        // nothing while receiver is set.
        synchronized (this) {
            if (receiver == null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(decode(new char[]{}, ""));
                receiver = new ConfigResetReceiver();
                // From Android 13 on, a receiver for non-system broadcasts must declare whether it
                // is exported, so that overload passes RECEIVER_EXPORTED. Both branches pass a
                // decoded permission that senders must hold.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(receiver, filter, decode(new char[]{}, ""), null);
                } else {
                    context.registerReceiver(receiver, filter, decode(new char[]{}, ""), null, Context.RECEIVER_EXPORTED);
                }
            }
        }
    }


}
