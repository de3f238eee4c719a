/*
 * Shows a payment failure screen inside the AlriTraPayDialog frame, with onCreateSubView supplying
 * the body layout. onSubViewCreated sizes the window and wires the close and submit buttons. It
 * then fills the title, tip, goods name, price and button label from the data given to the
 * constructor. The submit button appears only when showBtn is true. Its click dismisses when the
 * product has zero or one pay type, and passes the dialog to the SDKDialog.Fail listener when
 * there are more. The close button receives whatever listener is held when onSubViewCreated runs,
 * so setListener must come before that for onClose to be called.
 */
package com.alritra.gamesdk.dialog.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKLog;

import java.util.ArrayList;

public class AlriTraPayFailedDialog extends AlriTraPayDialog {

    private TextView failedTip = null;
    private TextView submit = null;
    private TextView title = null;
    private SDKDialog.Fail listener = null;
    private int width = 0;
    private int height = 0;
    private PayEventData.PayData payData = null;
    private String titleText = null;
    private String contentText = null;
    private String btnText = null;
    private boolean showBtn;

    private AlriTraPayFailedDialog(Context context, boolean cancelable,
                                 OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private AlriTraPayFailedDialog(Context context) {
        super(context);
    }

    public AlriTraPayFailedDialog(Context context, PayEventData.PayData payData,
                                String title, String failedTip, boolean showBtn, int themeResId) {
        super(context, themeResId);
        this.payData = payData;
        this.titleText = title;
        this.contentText = failedTip;
        this.showBtn = showBtn;
    }

    @Override
    protected View onCreateSubView(LayoutInflater layoutInflater, RelativeLayout content) {
        // Inflating with content as root attaches the layout to content and returns content itself
        // rather than the inflated child.
        return layoutInflater.inflate(
                getLayoutId("sdk_pay_failed_dialog"), content);

    }

    @Override
    protected void onSubViewCreated(View view) {
        SDKLog.i("AlriTraPayFailedDialog");
        width = ResourceUtil.getDimens(this.getContext(),
                "sdk_pay_dialog_width_normal");
        height = ResourceUtil.getDimens(this.getContext(),
                "sdk_pay_dialog_height_normal");
        setSize(width, height);
        // Passes the listener field as it is now; one set later through setListener reaches the
        // submit path but not the close callback.
        bindCloseBtn(this, "sdk_image_close", listener);
        failedTip = (TextView) findViewById("failed_tip");
        title = (TextView) findViewById("title");

        submit = (TextView) findViewById("submit");

        // When hidden, submit gets no click listener, so the submit branch of onClick cannot run.
        if(showBtn) {
            setClickListener(submit);
            submit.setVisibility(View.VISIBLE);
        }
        else{
            submit.setVisibility(View.GONE);
        }

        refreshView();
    }

    private void refreshView() {
        if (failedTip != null) {
            // A null or empty tip shows blank text.
            failedTip.setText(TextUtils.isEmpty(contentText) ? "" :contentText);
        }

        if (title != null) {
            // A null or empty title falls back to the "sdk_pay_failed_title" string resource.
            title.setText(TextUtils.isEmpty(titleText) ? ResourceUtil.getString(this.getContext(), "sdk_pay_failed_title") : titleText);
        }

        // Without payData or its productInfo, the goods fields and the button label keep their
        // layout defaults.
        if (payData != null && payData.productInfo != null){
            setGoodsName(payData.productInfo.prodName);
            setGoodsPrice(payData.productInfo.prodPrice);
            if (submit != null){
                ArrayList<PayType> payTypes = payData.productInfo.types;
                if (payTypes != null && payTypes.size() > 0){
                    // With one pay type the label is "sdk_submit", matching onClick where that
                    // case only dismisses; with two or more it is btnText if set, otherwise
                    // "sdk_pay_dialog_another_way".
                    if (payTypes.size() == 1){
                        submit.setText(ResourceUtil.getString(this.getContext(), "sdk_submit"));
                    }else{
                        submit.setText(TextUtils.isEmpty(btnText) ? ResourceUtil.getString(this.getContext(), "sdk_pay_dialog_another_way") : btnText);
                    }
                }else{
                    submit.setText(ResourceUtil.getString(this.getContext(), "sdk_submit"));
                }
            }
        }

    }


    public void onClick(View v) {
        // The superclass sees every click first; the submit check below then runs regardless of
        // what it did.
        super.onClick(v);

        if (v.getId() == getId("submit")) {
            if (payData != null && payData.productInfo != null){
                final ArrayList<PayType> payTypes = payData.productInfo.types;
                // Same split as the label: no types or exactly one dismisses, two or more go to
                // the listener, and a null payData or productInfo makes the click do nothing.
                if (payTypes == null || payTypes.size() <= 0){
                    dismiss();
                    return;
                }

                if (payTypes.size() == 1){
                    dismiss();
                }else{
                    if(listener != null){
                        listener.onButtonClick(this);
                    }
                }
            }
        }

    }

    public SDKDialog.Fail getListener() {
        return listener;
    }

    public void setListener(SDKDialog.Fail listener) {
        this.listener = listener;
    }

}
