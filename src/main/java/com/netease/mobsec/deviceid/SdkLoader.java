/*
 * Runs a one-time startup sequence: it loads a dex image into memory and calls a method in it, and
 * registers a display listener on its own handler thread. It then starts two background threads
 * for identifier work and finally initializes the native layer with the app's assets. Each step is
 * guarded by its holder class's lock and flags, so repeated calls skip work already done.
 * Exceptions in the dex and display steps are swallowed, so later steps still run, and only the
 * native step's result sets initialized.
 */
package com.netease.mobsec.deviceid;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;

import com.netease.mobsec.xs.poly.PolyBridge;

import dalvik.system.InMemoryDexClassLoader;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;

/**
 * Loader responsible for bootstrapping native dependencies and auxiliary services.
 */
public class SdkLoader {
    /**
     * Written only from the native init result, and volatile so the latest value is visible across
     * threads.
     */
    public static volatile boolean initialized = false;

    public static synchronized boolean load(Context context) {
        if (context == null) {
            return false;
        }

        // A false native result leaves this flag false, so the sequence runs again on the next
        // call, with each step's own flags preventing repeats.
        if (initialized) {
            return true;
        }

        // The flag is read under DexHolder's lock and checked again with loading inside, so the
        // load starts at most once. loading stays true even when the load fails, so a failed
        // attempt is not repeated.
        boolean dexLoaded;
        synchronized (DexHolder.class) {
            dexLoaded = DexHolder.loaded;
        }
        if (!dexLoaded) {
            synchronized (DexHolder.class) {
                // API levels above 35 skip the dex step. On API 29 the bytes go through
                // DexHolder.loadWithContext instead of building the class loader here.
                if (Build.VERSION.SDK_INT <= 35) {
                    Context applicationContext = context.getApplicationContext();
                    ClassLoader classLoader = applicationContext.getClassLoader();
                    if (classLoader != null) {
                        if (!DexHolder.loaded && !DexHolder.loading) {
                            DexHolder.loading = true;
                            try {
                                byte[] bytes = DexHolder.loadDexBytes();
                                if (bytes != null) {
                                    if (Build.VERSION.SDK_INT == 29) {
                                        DexHolder.loaded = DexHolder.loadWithContext(context, bytes);
                                    } else {
                                        ByteBuffer buffer = ByteBuffer.wrap(bytes);
                                        // The app's class loader is the parent, so the in-memory
                                        // classes can resolve the app's classes. The class and
                                        // method names come from decode, and the class name is
                                        // also Base64-decoded.
                                        InMemoryDexClassLoader dexClassLoader = new InMemoryDexClassLoader(buffer, classLoader);
                                        Class<?> clazz = dexClassLoader.loadClass(new String(Base64.decode(DexHolder.decode(new char[]{}, ""), Base64.DEFAULT)));
                                        Method method = clazz.getDeclaredMethod(DexHolder.decode(new char[]{}, ""));
                                        method.setAccessible(true);
                                        // The method takes no arguments and is invoked as static.
                                        // A null result leaves loaded false, and a non-Boolean
                                        // result throws into the empty catch.
                                        Object result = method.invoke(null);
                                        if (result != null) {
                                            DexHolder.loaded = (Boolean) result;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
        // The flag is set only after registration succeeds, so a null DisplayManager or an
        // exception leaves it clear and a later call tries again.
        synchronized (DisplayUtils.class) {
            if (!DisplayUtils.externalDisplayFlag) {
                try {
                    DisplayManager dm = (DisplayManager) context.getApplicationContext().getSystemService(DisplayUtils.decode(new char[]{}, ""));
                    if (dm != null) {
                        HandlerThread handlerThread = new HandlerThread(DisplayUtils.decode(new char[]{}, ""));
                        handlerThread.start();
                        // Listener callbacks run on the new thread's looper rather than on the
                        // caller's thread.
                        Handler handler = new Handler(handlerThread.getLooper());
                        DisplayManager.DisplayListener listener = new DisplayUtils.DisplayListenerImpl(dm);
                        dm.registerDisplayListener(listener, handler);
                        DisplayUtils.externalDisplayFlag = true;
                    }
                } catch (Exception e) {
                }
            }
        }
        synchronized (IdentityCache.class) {
            // Both threads start only while waitForInit is set, and initPending keeps them from
            // starting twice.
            if (IdentityCache.waitForInit) {
                if (!IdentityCache.initPending) {
                    IdentityCache.initPending = true;
                    Thread oaidThread = new Thread(new OaidFetchTask(context));
                    oaidThread.start();
                    Thread identityThread = new Thread(new IdentityLoader(context));
                    identityThread.start();
                }
            }
        }

        // The native setup receives the app's AssetManager, and its result alone decides what this
        // method returns.
        initialized = PolyBridge.e6615a3e4d79(context, context.getAssets());
        return initialized;
    }
}
