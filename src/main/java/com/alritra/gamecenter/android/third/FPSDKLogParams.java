/*
 * Builds the shared log parameters for fingerprint-channel events. It adds the stored business ID
 * and fixed channel values from FPConstant to a fresh SDKParamsBuilder. addChannelParams should
 * run first; until then the business ID appended is null.
 */
package com.alritra.gamecenter.android.third;

import com.calrivik.log.builder.ParamsBuilder;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;

public class FPSDKLogParams {

    private String businessId;

    private FPSDKLogParams() {

    }

    /**
     * The holder class delays creating the instance until getInstance first runs, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class Holder{
        private static final FPSDKLogParams ins = new FPSDKLogParams();
    }

    public static FPSDKLogParams getInstance() {
        return Holder.ins;
    }

    public ParamsBuilder newParamsBuilder() {
        // Each call returns a new builder, so callers can append event-specific keys without
        // affecting other events.
        ParamsBuilder builder = SDKParamsBuilder.newInstance();
        builder.append(FPConstant.eventKey.SDK_YIDUN_BUSINESS_ID, businessId);
        builder.append(FPConstant.eventKey.SDK_GET_TOKEN_TYPE,"fingerprint");
        builder.append("sdk_channel_update_time", FPConstant.YIDUNFP_UPDATE_TIME);
        builder.append("sdk_channel_version", FPConstant.YIDUNFP_CHANNEL_VERSION);
        builder.append("sdk_channel_init_type",FPConstant.CHANNEL_TYPE);
        return builder;
    }

    public void addChannelParams(String businessId) {
        // A later call changes the value for every builder made afterwards; builders already built
        // keep the String they were given.
        this.businessId = businessId;
    }

}
