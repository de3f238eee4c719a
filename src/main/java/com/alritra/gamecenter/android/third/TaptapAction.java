/*
 * Connects a channel reporting proxy to the trace reporter manager. onApplicationCreate registers
 * this object as the reporter and then forwards to the proxy; after that, reported events are
 * routed by name to the proxy. The channel type, version and update time queries are answered from
 * constants.
 */
package com.alritra.gamecenter.android.third;

import android.app.Application;

public class TaptapAction implements TyTraceReporter {

    /**
     * These constants are returned unchanged by the channel getters below.
     */
    public static final String CHANNEL_TYPE = "taptap";
    public static final String CHANNEL_VERSION = "4.11.0";
    public static final String CHANNEL_UPDATE_TIME = "2026-11-04";

    /**
     * Created with the object, so onApplicationCreate can use the proxy at once.
     */
    private final TaptapActionProxy mProxy = new TaptapActionProxy();

    public TaptapAction() {
    }

    public void onApplicationCreate(Application app) {
        // Registering first means the manager already points at this object before the proxy is
        // set up.
        TyTraceReporterManager.getInstance().setReporter(this);
        mProxy.onApplicationCreate(app);
    }

    @Override
    public void onEventReport(String event, String oneLine, ReporterResult result) {
        // Only init, login and purchase go to the proxy, which receives the result. Register
        // succeeds at once with an empty message, and any other name returns without calling
        // result.
        switch (event) {
            case "init":
                mProxy.init(result);
                break;
            case "login":
                mProxy.onUserLogin(oneLine, result);
                break;
            case "register":
                result.onResult(true, "");
                break;
            case "purchase":
                mProxy.onPurchase(oneLine, result);
                break;
            default:
                break;
        }
    }

    @Override
    public String getChannelType() {
        return CHANNEL_TYPE;
    }

    @Override
    public String getChannelVersion() {
        return CHANNEL_VERSION;
    }

    @Override
    public String getChannelUpdateTime() {
        return CHANNEL_UPDATE_TIME;
    }
}
