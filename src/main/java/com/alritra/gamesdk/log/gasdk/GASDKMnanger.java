package com.alritra.gamesdk.log.gasdk;

import android.content.Context;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.api.SDKWrapper;
import com.calrivik.log.GASDK2InnerFactory;
import com.calrivik.log.GASDKAPIEmptyImplementation;
import com.calrivik.log.builder.GAConfiguration;
import com.calrivik.log.ebarton.BaseUrl;
import com.calrivik.log.logapi.IGASDK;

/**
 * The SDK's own analytics: an instance in SDK mode for the SDK's project id (GASDK2InnerFactory),
 * made on first use after SDKAPI.init, which runs only once the user accepted the privacy terms.
 * Until then events are dropped.
 */
public class GASDKMnanger {
    private static final GASDKMnanger INS = new GASDKMnanger();
    private static boolean sInternational;
    private static IGASDK sGASDK;

    public static synchronized IGASDK getGASDK() {
        if (sGASDK == null) {
            Context context = ThirdSDKManager.getIns().getContext();
            SDKWrapper sdk = SDKWrapper.getInstance();
            if (context == null || sdk.getClientId() == null) {
                return new GASDKAPIEmptyImplementation();
            }
            sGASDK = GASDK2InnerFactory.createGASDK(new GAConfiguration.Builder()
                    .withContext(context)
                    .withBaseUrl(sInternational ? BaseUrl.INTERNATIONAL : BaseUrl.INTERNAL)
                    .withProjectId(sdk.getProjectId())
                    .withClientId(sdk.getClientId())
                    .withGameId(sdk.getGameId())
                    .build());
            sGASDK.userAgreePrivacy();
        }
        return sGASDK;
    }

    public static GASDKMnanger getInstance() {
        return INS;
    }

    /**
     * Sends the events to the international collector (set before the first event).
     */
    public static void setIsINTERNATIONAL(boolean international) {
        sInternational = international;
    }

    public void addProperty(String key, String value) {
        getGASDK().addCommonParameter(key, value);
    }

    public void setUserId(String userId) {
        getGASDK().setUserId(userId);
    }
}
