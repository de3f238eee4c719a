/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid), which is not served. It answers as the SDK does
 * on a device without an OAID service (as here): a certificate is taken when it is an X.509
 * certificate in PEM form, and InitSdk then reports the device as unsupported.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Base64;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IPermissionCallbackListener;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.util.Collections;

public class MdidSdkHelper {
    /** The device has no OAID service. */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    /** No valid certificate was given to InitCert. */
    public static final int INIT_ERROR_CERT_ERROR = 1008616;

    private static volatile boolean certified;

    public static boolean InitCert(Context context, String pem) {
        try {
            String body = pem.replace("-----BEGIN CERTIFICATE-----", "")
                    .replace("-----END CERTIFICATE-----", "").replaceAll("\\s+", "");
            CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Base64.decode(body, Base64.NO_WRAP)));
            certified = true;
        } catch (Exception e) {
            certified = false;
        }
        return certified;
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return certified ? INIT_ERROR_DEVICE_NOSUPPORT : INIT_ERROR_CERT_ERROR;
    }

    /** Without an OAID service there is no permission to grant. */
    public static void requestOAIDPermission(Context context, IPermissionCallbackListener listener) {
        listener.onDenied(Collections.emptyList());
    }
}
