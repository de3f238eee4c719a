package com.alritra.gamesdk.adtrack;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;

/**
 * The ad attribution of this package: its namespace and ad id (config "ty_ads_namespace",
 * "ty_ads_aid").
 */
public class TYTracking {
    private static final TYTracking INS = new TYTracking();

    public static TYTracking getInstance() {
        return INS;
    }

    public String getAds_namespace() {
        return ThirdSDKManager.getString("ty_ads_namespace");
    }

    public String getAds_aid() {
        return ThirdSDKManager.getString("ty_ads_aid");
    }
}
