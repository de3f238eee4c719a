/*
 * Stand-in for the TapTap SDK (tap-core; not served here): a purchase as TapTapEvent logs it.
 */
package com.taptap.sdk.core;

import org.json.JSONObject;

/**
 * An immutable purchase record whose fields TapTapEvent copies into a queued event.
 */
public class TapTapPurchasedEvent {
    public final String orderId;
    public final String productName;
    public final double amount;
    public final String currencyType;
    public final String paymentMethod;
    public final JSONObject properties;

    public TapTapPurchasedEvent(String orderId, String productName, double amount, String currencyType,
                                String paymentMethod, JSONObject properties) {
        this.orderId = orderId;
        this.productName = productName;
        this.amount = amount;
        this.currencyType = currencyType;
        this.paymentMethod = paymentMethod;
        this.properties = properties;
    }
}
