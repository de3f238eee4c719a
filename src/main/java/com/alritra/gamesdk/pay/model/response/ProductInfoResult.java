/*
 * Copies the product object of a product-query answer into a ProductInfo, with its pay types in
 * the order the server sent them. productInfo stays null when the answer has no product object.
 */
package com.alritra.gamesdk.pay.model.response;

import com.alritra.gamesdk.model.response.ResultBase;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.pay.model.ProductInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The answer to a product query: result {code, info, product {prodId, prodName, prodPrice,
 * displayPrice, prodCount, appInfo, types [{paytype, name, tips, isDefault, switchPay}]}}.
 */
public class ProductInfoResult extends ResultBase<ProductInfoResult> {
    public ProductInfo productInfo;

    @Override
    protected void parseResult(JSONObject json) {
        JSONObject product = json.optJSONObject("product");
        if (product == null) {
            return;
        }
        productInfo = new ProductInfo();
        productInfo.clientId = product.optString("clientId");
        productInfo.appId = product.optString("appId");
        productInfo.userId = product.optString("userId");
        productInfo.prodId = product.optString("prodId");
        productInfo.prodName = product.optString("prodName");
        productInfo.prodPrice = product.optString("prodPrice");
        // displayPrice falls back to prodPrice when the key is absent or null; for example,
        // prodPrice "6.00" with no displayPrice gives displayPrice "6.00".
        productInfo.displayPrice = product.optString("displayPrice", productInfo.prodPrice);
        // A missing prodCount counts as 1, not 0.
        productInfo.prodCount = product.optInt("prodCount", 1);
        productInfo.prodIcon = product.optString("prodIcon");
        productInfo.mustcharge = product.optInt("mustcharge");
        productInfo.appInfo = product.optString("appInfo");
        // types is set to a list whenever productInfo exists, and is empty when the answer lists
        // no types, so callers need no null check.
        productInfo.types = new ArrayList<>();
        JSONArray types = product.optJSONArray("types");
        for (int i = 0; types != null && i < types.length(); i++) {
            JSONObject t = types.optJSONObject(i);
            PayType type = new PayType();
            type.paytype = t.optString("paytype");
            type.name = t.optString("name");
            type.tips = t.optString("tips");
            // A missing isDefault reads as 0 (not a default way), and a missing switchPay reads as
            // false.
            type.isDefault = t.optInt("isDefault");
            type.switchPay = t.optBoolean("switchPay");
            productInfo.types.add(type);
        }
    }
}
