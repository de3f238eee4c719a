package com.netease.mobsec.deviceid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Parcel;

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
                data.enforceInterface("");
                String packageName = data.readString();
                reply.writeNoException();
                reply.writeString(code == 1 ? "oaid-of-" + packageName : null);
                return true;
            }
        };
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.setComponentNameAndServiceForBindService(new ComponentName("vendor", "IdService"), vendorService);
        shadowApp.setBindServiceCallsOnServiceConnectedDirectly(true);

        // The service is asked off the main thread, as the id loader does.
        String id = CompletableFuture.supplyAsync(() -> DeviceIdentifier.readSyncServiceId(app)).get(10, TimeUnit.SECONDS);
        assertEquals("oaid-of-" + app.getPackageName(), id);
    }
}
