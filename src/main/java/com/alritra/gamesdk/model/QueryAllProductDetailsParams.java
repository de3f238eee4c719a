/*
 * Carries one product type, fixed at construction, for a query of all product details.
 */
package com.alritra.gamesdk.model;

import com.alritra.gamesdk.event.data.PayEventData;

public class QueryAllProductDetailsParams {
    private final PayEventData.ProductType type;

    public QueryAllProductDetailsParams(PayEventData.ProductType type) {
        this.type = type;
    }

    public PayEventData.ProductType getType() {
        return type;
    }
}
