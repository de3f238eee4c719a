/*
 * Obtains an identifier for a Context by one of three routes. The first reads two Settings.Global
 * values when both are present. The second queries a content provider that passes a
 * metadata-version check and a signature or system-app check. Otherwise it calls getOaid on a
 * bound service. readCachedId tries Settings first and falls back to queryIdentity, and when
 * Settings succeeds it still queues a PrefetchTask that runs queryIdentity in the background.
 * Results travel as IdentityResult, and only its value reaches callers.
 */
package com.netease.mobsec.deviceid;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class IdentityProvider {
    /**
     * Settings.Global names read by readCachedId; this one and the next must both give non-empty
     * values for the Settings route.
     */
    public static final String settingIdKey = decodeString(new char[]{}, "");
    public static final String settingFlagKey = decodeString(new char[]{}, "");
    /**
     * Result on the provider route when the cursor is empty or anything throws; a provider id
     * equal to it, ignoring case, counts as supported.
     */
    public static final String defaultId = decodeString(new char[]{}, "");
    /**
     * With a core size of 0, tasks queue first and a single worker runs them. More threads, up to
     * three, start only once the 2048-slot queue is full, and after that DiscardPolicy drops extra
     * tasks silently.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 3, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(2048), new ThreadPoolExecutor.DiscardPolicy());
    
    /**
     * Its authority is resolved in isProviderAvailable, and the whole URI is queried in
     * queryIdentity.
     */
    public static final Uri providerUri = new Uri.Builder()
            .scheme(decodeString(new char[]{}, ""))
            .authority(decodeString(new char[]{}, ""))
            .path(decodeString(new char[]{}, ""))
            .build();

    
    public static boolean isProviderAvailable(Context context) {
        if (context == null || providerUri == null) {
            return false;
        }
        
        int metaVersion;
        
        if (context != null) {
            try {
                // Flag 128 is PackageManager.GET_META_DATA, needed for metaData to be filled. Any
                // failure, such as a missing package or a non-numeric value, leaves metaVersion at
                // -1.
                android.content.pm.ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(DeviceIdentifier.getPreferredPackage(context), 128);
                Bundle metaData = applicationInfo.metaData;
                if (metaData != null) {
                    String metaKey = decodeString(new char[]{}, "");
                    
                    Object metaValue = metaData.get(metaKey);
                    if (metaValue != null) {
                        metaVersion = Integer.parseInt(metaValue.toString());
                    } else {
                        metaVersion = -1;
                    }
                } else {
                    metaVersion = -1;
                }
            } catch (Throwable e) {
                metaVersion = -1;
            }
        } else {
            metaVersion = -1;
        }
        
        // The provider route is considered only when the preferred package declares a version of
        // at least 30462100; -1 and lower values return false.
        if (metaVersion >= 30462100) {
            Uri uri = providerUri;
            if (context != null && uri != null) {
                try {
                    String authority = uri.getAuthority();
                    if (authority != null) {
                        PackageManager packageManager = context.getPackageManager();
                        // Resolves the authority to whichever installed package publishes it; null
                        // means no such provider exists.
                        ProviderInfo providerInfo = packageManager.resolveContentProvider(authority, 0);
                        if (providerInfo == null) {
                            return false;
                        } else {
                            android.content.pm.ApplicationInfo applicationInfo = providerInfo.applicationInfo;
                            if (applicationInfo == null) {
                                return false;
                            } else {
                                String applicationPkg = applicationInfo.packageName;
                                // An empty package name fails. Below, 0 is
                                // PackageManager.SIGNATURE_MATCH and bit 1 is
                                // ApplicationInfo.FLAG_SYSTEM.
                                if (!TextUtils.isEmpty(applicationPkg)) {
                                    // Trusted when signed like this app or installed as a system app
                                    return (packageManager.checkSignatures(context.getPackageName(), applicationPkg) == 0 || (applicationInfo.flags & 1) == 1);
                                }
                                return false;
                            }
                        }
                    } else {
                        return false;
                    }
                } catch (Exception e3) {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    
    /**
     * Returns the identifier string, or null when queryIdentity produced no result.
     */
    public static String readCachedId(Context context) {
        IdentityResult identityResult;
        boolean supported;
        try {
            String value = Settings.Global.getString(context.getContentResolver(), settingIdKey);
            String settingFlag = Settings.Global.getString(context.getContentResolver(), settingFlagKey);
            // Both values must be non-empty; for example, an id with no flag skips Settings and
            // runs queryIdentity synchronously on the calling thread.
            if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(settingFlag)) {
                // Background refresh whose result is discarded; it is dropped silently if the
                // executor queue is full.
                executor.execute(new PrefetchTask(context));
                supported = Boolean.parseBoolean(settingFlag);
                identityResult = new IdentityResult(value, supported);
            } else {
                identityResult = queryIdentity(context);
            }
        } catch (Throwable e) {
            // Any Throwable from the Settings reads falls back to a synchronous query.
            identityResult = queryIdentity(context);
        }
        
        return identityResult == null ? null : identityResult.value;
    }
    
    /**
     * On the provider route the result is non-null, with defaultId on an empty cursor or any
     * error. On the service route it is null when the package is missing, binding returns false or
     * the service call throws.
     */
    public static IdentityResult queryIdentity(Context context) {
        IdentityResult identity = null;
        
        if (isProviderAvailable(context)) {
            if (!isProviderAvailable(context)) {
                return new IdentityResult(defaultId, true);
            }
            
            Cursor cursor = null;
            IdentityResult identityResult;
            
            try {
                ContentResolver cr = context.getContentResolver();
                cursor = cr.query(providerUri, null, null, null, null);
                // A null cursor or one with no rows counts as no data and gives defaultId with
                // supported true.
                boolean first = cursor != null && cursor.moveToFirst();
                if (first) {
                    // A missing column throws here, and the catch below turns that into the
                    // default result.
                    int idIndex = cursor.getColumnIndexOrThrow(decodeString(new char[]{}, ""));
                    int sourceId = cursor.getColumnIndexOrThrow(decodeString(new char[]{}, ""));
                    
                    String id = cursor.getString(idIndex);
                    String supportedValue = cursor.getString(sourceId);
                    
                    // For example, a row whose id equals defaultId is supported even if the second
                    // column reads "false". Otherwise only a case-insensitive "true" makes it
                    // supported.
                    boolean supported = (defaultId.equalsIgnoreCase(id)) || Boolean.parseBoolean(supportedValue);
                    identityResult = new IdentityResult(id, supported);
                } else {
                    identityResult = new IdentityResult(defaultId, true);
                }
            } catch (Throwable e) {
                identityResult = new IdentityResult(defaultId, true);
            } finally {
                // Runs on every path, so the cursor is closed even after an exception.
                SignatureUtils.closeQuietly(cursor);
            }
            
            return identityResult;
        } else {
            try {
                // Throws NameNotFoundException when the preferred package is absent, which skips
                // the bind and returns null.
                context.getPackageManager().getPackageInfo(DeviceIdentifier.getPreferredPackage(context), 128);
                ServiceBinderWaiter ConnectionWatcher = new ServiceBinderWaiter();
                String action = decodeString(new char[]{}, "");
                Intent serviceIntent = new Intent(action);
                serviceIntent.setPackage(DeviceIdentifier.getPreferredPackage(context));
                // BIND_AUTO_CREATE starts the service if needed. A false return skips the call and
                // the unbind, leaving identity null.
                if (context.bindService(serviceIntent, ConnectionWatcher, Context.BIND_AUTO_CREATE)) {
                    try {
                        IBinder binder = ConnectionWatcher.takeBinder();
                        int transactionCode = IOpenDeviceIdentifierService.Stub.transactionBase;
                        IOpenDeviceIdentifierService secureservicestub;
                        // A null binder leaves the stub null, so the getOaid call below throws,
                        // the exception is swallowed and identity stays null.
                        if (binder == null) {
                            secureservicestub = null;
                        } else {
                            // A same-process binder that implements the interface is used
                            // directly; any other binder is wrapped in Stub.Proxy2.
                            IInterface localInterface = binder.queryLocalInterface("");
                            if (localInterface != null && localInterface instanceof IOpenDeviceIdentifierService) {
                                secureservicestub = (IOpenDeviceIdentifierService) localInterface;
                            } else {
                                secureservicestub = new IOpenDeviceIdentifierService.Stub.Proxy2(binder);
                            }
                        }
                        identity = new IdentityResult(secureservicestub.getOaid(), secureservicestub.isSupported());
                    } catch (Exception e2) {
                        // Ignore
                    } finally {
                        try {
                            // In finally, so the connection is released after every bound attempt,
                            // whether the call succeeded or not.
                            context.unbindService(ConnectionWatcher);
                        } catch (Exception unbindError) {
                            // Ignore
                        }
                    }
                }
                
            } catch (PackageManager.NameNotFoundException e3) {
                // Ignore
            }
            
            return identity;
        }
    }
    
    /**
     * Carries only the id string; the supported argument is accepted but not stored.
     */
    public static final class IdentityResult {
        public final String value;
        
        public IdentityResult(String value, boolean supported) {
            this.value = value;
        }
    }
    
    // Decodes an obfuscated string in place
    public static String decodeString(char[] glyphs, String str) {
        // Overwrites each char of glyphs using str as a key repeated cyclically at index i %
        // strLen, then builds a new String from the changed array. Chars above 255 are XORed with
        // the key char's low byte. Smaller chars go through the byte steps below, which mix in i,
        // before the XOR.
        int strLen = str.length();
        
        for (int i = 0; i < glyphs.length; i++) {
            char glyph = glyphs[i];
            if (glyph > 255) {
                glyphs[i] = (char) ((glyph ^ str.charAt(i % strLen) & 255) & 0xffff);
            } else {
                // Rotates the byte right by 1, adds i, XORs with i, then adds 148, all modulo 256.
                int rotated = ((((glyph >> 1 | glyph << 7) & 255) + i & 255 ^ i) & 255) + 148 & 255;
                // Rotates right by 1 again, since the two shifted parts share no bits, then
                // subtracts 108 modulo 256.
                int mixed = ((rotated >> 1 & 255 ^ rotated << 7 & 255) & 255) - 108 & 255;
                // Rotates right by 3 and XORs with the key char, keeping one byte.
                glyphs[i] = (char) (((mixed >> 3 & 255 | mixed << 5 & 255) & 255 ^ str.charAt(i % strLen)) & 255);
            }
        }
        
        return new String(glyphs);
    }
}
