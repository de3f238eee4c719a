/*
 * Lets one account-binding operation run at a time and checks third-party authorization results
 * before releasing it. begin claims the gate for an owner object, end releases it only for that
 * same object compared by identity, and accept validates a result and then calls end. Every method
 * locks on the gate itself.
 */
package com.garlarel.zhxf.accountbinding;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

final class AccountBindingAuthorizationGate {

    /**
     * SHA-256 hex digests of each douyin or wx.v2 code accepted so far; entries are never removed.
     */
    private final Set<String> consumedAuthorizationCodes = new HashSet<>();
    private Object pending;

    synchronized boolean isPending() {
        return pending != null;
    }

    boolean begin(Object owner) {
        synchronized (this) {
            if (pending != null) {
                return false;
            }
            pending = owner;
            return true;
        }
    }

    boolean end(Object owner) {
        synchronized (this) {
            if (pending != owner) {
                return false;
            }
            pending = null;
            return true;
        }
    }

    synchronized boolean accept(
            Object owner,
            String platform,
            int code,
            String authorizationCode
    ) {
        // A non-zero code skips all validation and just releases the gate, so failures still free
        // it.
        if (code == 0) {
            boolean hasDouyinCode = authorizationCode != null
                    && authorizationCode.startsWith("douyin.cn.app.open:")
                    && authorizationCode.length() > "douyin.cn.app.open:".length();
            boolean hasWechatRefresh = authorizationCode != null
                    && authorizationCode.startsWith("wx.v2:")
                    && authorizationCode.length() > "wx.v2:".length();
            // Each authorization code is accepted only once.
            if (hasDouyinCode || hasWechatRefresh) {
                // Set.add returns false for a digest already present, so the same
                // douyin.cn.app.open:abc seen twice is rejected the second time and the gate stays
                // held.
                if (!consumedAuthorizationCodes.add(digest(authorizationCode))) {
                    return false;
                }
            }
            // A bare prefix such as douyin.cn.app.open: with nothing after it fails this check.
            if (platform.equals("douyin") && !hasDouyinCode) {
                return false;
            }
            if (platform.equals("wechat")
                    && (authorizationCode == null
                    || !authorizationCode.startsWith("wx.v2:")
                    && !authorizationCode.startsWith("wx.refresh:"))) {
                return false;
            }
        }
        return end(owner);
    }

    private static String digest(String value) {
        try {
            byte[] bytes = MessageDigest.getInstance("SHA-256")
                    .digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder result = new StringBuilder();
            for (byte item : bytes) {
                // Masking with 0xff maps a negative byte into 0..255, so -1 prints as ff and the
                // result is always 64 lowercase hex characters.
                result.append(String.format(Locale.ROOT, "%02x", item & 0xff));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
