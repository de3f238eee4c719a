/*
 * Checks the two binder paths by which the device-id code asks a vendor service for its id. Each
 * test hands ShadowApplication a local binder to return from bindService and has it call
 * onServiceConnected directly, then runs the reader on a pool thread through CompletableFuture
 * with a 10 s limit, so the reader's wait for the service happens off the test thread. The first
 * test answers in a reply parcel; the second answers through callbacks and measures that the
 * reader stops waiting as soon as both answers are in.
 */
package com.netease.mobsec.deviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VendorIdServiceTest {
    @Test
    public void vendorServiceAnswersTheIdOverBinder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Answers as the vendor's id service does: (package, signature hash, key) -> the id.
        Binder vendorService = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Consumes the interface token the caller writes ahead of its arguments; without
                // it readString would not land on the package name.
                data.enforceInterface("");
                String packageName = data.readString();
                reply.writeNoException();
                // Only transaction code 1 yields an id, built from the caller's package name so
                // the assertion can tell the answer came from this call; any other code replies
                // null.
                reply.writeString(code == 1 ? "oaid-of-" + packageName : null);
                return true;
            }
        };
        ShadowApplication shadowApp = shadowOf(app);
        // With this, any bindService call in the test is answered with this binder under this
        // component name.
        shadowApp.setComponentNameAndServiceForBindService(new ComponentName("vendor", "IdService"), vendorService);
        // Otherwise onServiceConnected is posted to the main looper, which does not run while the
        // test thread blocks in get, and the reader would never see the service.
        shadowApp.setBindServiceCallsOnServiceConnectedDirectly(true);

        // The service is asked off the main thread, as the id loader does.
        String id = CompletableFuture.supplyAsync(() -> DeviceIdentifier.readSyncServiceId(app)).get(10, TimeUnit.SECONDS);
        // For example, for package p the expected id is "oaid-of-p".
        assertEquals("oaid-of-" + app.getPackageName(), id);
    }

    @Test
    public void oaidServiceThatRefusesTheIdEndsTheWaitAtOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The vendor's OAID service refuses the id (code 1) and answers the limit state.
        IOaidService.Stub oaidService = new IOaidService.Stub() {
            {
                // Registers this object as its own local interface under the empty descriptor, so
                // a queryLocalInterface for that descriptor gives back this object and the
                // callbacks below run on the caller's thread.
                attachInterface(this, "");
            }

            @Override
            public void registerListener(IOaidCallback callback) throws RemoteException {
                // Each listener is answered during registration, before the register call returns,
                // so the reader has both answers without waiting.
                callback.onResult(1, new Bundle());
            }

            @Override
            public void registerLimitListener(IOaidCallback callback) throws RemoteException {
                callback.onResult(0, new Bundle());
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        };
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.setComponentNameAndServiceForBindService(new ComponentName("vendor", "OaidService"), oaidService);
        shadowApp.setBindServiceCallsOnServiceConnectedDirectly(true);

        // Timing starts before the task is submitted, so pool start-up also counts against the 2 s
        // limit.
        long start = System.nanoTime();
        CompletableFuture.supplyAsync(() -> OaidHelper.fetchOaidService(app)).get(10, TimeUnit.SECONDS);
        // Both answers are in, so it does not sit out the 3 s wait.
        assertTrue(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) < 2000);
    }
}
