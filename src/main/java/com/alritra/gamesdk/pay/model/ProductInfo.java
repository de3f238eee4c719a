/*
 * Mutable holder for one product's ids, prices, count, icon and pass-through data, with every
 * field public and no logic.
 */
package com.alritra.gamesdk.pay.model;

import java.util.ArrayList;

public class ProductInfo {
    public String clientId;          // 客户端ID
    public String appId;             // 应用ID
    public String userId;            // 用户Id
    /**
     * Transient, so Java serialization skips the pay type list.
     */
    public transient ArrayList<PayType> types = null;  // 可选支付方式
    public String prodId = null;     // 商品ID
    public String prodName = null;   // 商品名称
    public String prodPrice = null;  // 商品价格,原价
    public String displayPrice = null;  // 商品显示,折扣以后价
    public int    prodCount;         // 商品数量
    public String prodIcon = null;   // 商品图标地址
    public int mustcharge;
    public String appInfo;           // 透传参数
}
