package com.alritra.gamesdk.pay.model;

import java.util.Objects;

/**
 * A way to pay that the server offers for a product.
 */
public class PayType {
    /** The pay type key (PaySDKs name), e.g. "tuyou.ali". */
    public String paytype;
    public String name;
    public String tips;
    /** Greater than 0 for the default ways, which come first. */
    public int isDefault;
    /** Whether a failed payment may switch to another way by itself. */
    public boolean switchPay;
    public boolean visible = true;

    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PayType && Objects.equals(paytype, ((PayType) o).paytype);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(paytype);
    }
}
