package com.alritra.gamesdk.pay.ui;

import android.app.Activity;
import android.app.Dialog;

import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.model.ProductInfo;
import com.alritra.gamesdk.pay.model.response.ProductInfoResult;

/**
 * A pay screen that takes over after the product query (a plug-in installs it in PayUIManager).
 */
public interface INewPayUILogic {
    void onChargeBack(ProductInfoResult productInfoResult, PayEventData.PayReq payReq);

    Dialog creatPayWaitingDialog(Activity context, ProductInfo productInfo, String titleText, String contentText, int themeResId);
}
