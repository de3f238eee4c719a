/*
 * Lists a product's pay methods for the user to pick from, inside the AlriTraPayDialog frame.
 * onSubViewCreated sizes the window and finds the PayTypeGroup. A tapped item is written into
 * data.payType, and then the dialog and data go to the SDKDialog.More listener. setData swaps the
 * data and refills the name, price and list. When the group reports its footer invisible,
 * resetSize switches to a taller fixed height if the rows need more room than the current height.
 * refreshLayout nudges the width by one pixel on each call.
 */
package com.alritra.gamesdk.dialog.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.pay.model.ProductInfo;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKLog;

import java.util.ArrayList;

public class AlriTraPayTypeDialog extends AlriTraPayDialog {

    private SDKDialog.More listener = null;
    private ProductInfo productInfo = null;

    private PayTypeGroup payTypeList = null;
    private int width = 0, height = 0, px = 1;
    private PayEventData.PayData data;

    private AlriTraPayTypeDialog(Context context, boolean cancelable,
                               OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private AlriTraPayTypeDialog(Context context) {
        super(context);
    }

    /**
     * payData must be non-null, since its productInfo is read here.
     */
    public AlriTraPayTypeDialog(Context context, PayEventData.PayData payData, int theme) {
        super(context, theme);
        this.data = payData;
        this.productInfo = payData.productInfo;
    }

    @Override
    protected View onCreateSubView(LayoutInflater layoutInflater, RelativeLayout content) {
        return layoutInflater.inflate(
                getLayoutId("sdk_pay_type_dialog"), content);
    }

    @Override
    protected void onSubViewCreated(View view) {
        SDKLog.i("AlriTraPayTypeDialog");

        width = ResourceUtil.getDimens(this.getContext(),
                "sdk_pay_dialog_width_normal");
        height = ResourceUtil.getDimens(this.getContext(),
                "sdk_pay_dialog_height_normal");
        setSize(width, height);
        // The close button receives the listener held at this moment; setting one later does not
        // reach onClose.
        bindCloseBtn(this, "sdk_image_close", listener);

        payTypeList = (PayTypeGroup) findViewById("pay_type_list");
        payTypeList.setPayTypeItemClickListener(new PayTypeGroup.PayTypeItemClickListener() {
            @Override
            public void onItemClick(PayType payType) {
                if (listener != null) {
                    // The chosen type is stored in the shared data object before the callback, so
                    // the listener reads it from data; with no listener a tap changes nothing.
                    data.payType = payType;
                    listener.onButtonClick(AlriTraPayTypeDialog.this, data);
                }
            }
        });
        payTypeList.setOnFooterInvisibleListener(new PayTypeGroup.OnFooterInvisibleListener() {
            @Override
            public void onInvisible() {
                resetSize();
            }
        });
        refreshViewState();
    }

    private void refreshViewState() {
        if (productInfo != null) {
            setGoodsName(productInfo.prodName);
            setGoodsPrice(productInfo.prodPrice);
            setPayTypes(productInfo.types);
        }
    }

    private void resetSize() {
        // Assumes productInfo.types is non-null whenever productInfo is.
        int size = productInfo != null ? productInfo.types.size() : 0;
        // E.g. 5 rows of 48 plus 2 * 16 of margin gives 272; if that exceeds the current height,
        // the window takes the "sdk_pay_type_dialog_height_all" height.
        int totalHeight = size * ResourceUtil.getDimens(this.getContext(), "sdk_dialog_pay_type_list_item_height")
                + 2 * ResourceUtil.getDimens(this.getContext(), "sdk_pay_type_dialog_group_margin");
        if (totalHeight > height) {
            int newHeight = ResourceUtil.getDimens(this.getContext(),
                    "sdk_pay_type_dialog_height_all");
            // Stored so refreshLayout keeps the new height instead of the normal one.
            height = newHeight;
            setSize(width, newHeight);
            SDKLog.i("resize:[" + newHeight + "]");
        }
    }

    public SDKDialog.More getListener() {
        return listener;
    }

    public void setListener(SDKDialog.More listener) {
        this.listener = listener;
    }

    /**
     * Before onSubViewCreated, payTypeList is null and only name and price setters run; the list
     * is filled from this productInfo once the sub view is created.
     */
    public void setData(PayEventData.PayData data) {
        this.data = data;
        this.productInfo = data.productInfo;
        refreshViewState();
    }

    private void setPayTypes(ArrayList<PayType> payTypes) {
        if (payTypeList != null) {
            payTypeList.setData(payTypes);
        }
    }

    public PayEventData.PayData getData() {
        return data;
    }

    // Alternates the width by one pixel to force the window to lay out again
    public void refreshLayout() {
        // px flips between -1 and 1, so with width 600 successive calls give 599, 601, 599, each
        // differing from the previous size.
        px = -px;
        SDKLog.i("DOT", String.valueOf(width + px));
        setSize(width + px, height);
    }
}
