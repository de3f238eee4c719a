/*
 * Privacy-agreement confirm dialog that presets the base dialog's title and its refuse and
 * agree-and-continue labels, and left-aligns the message text.
 */
package com.alritra.gamecenter.android.third.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

public class TySdkPrivacyConfirmDialog extends TyYDBaseDialog {
    public TySdkPrivacyConfirmDialog(Context context, View.OnClickListener onSuccClickListener) {
        super(context,onSuccClickListener);
        setTitle("用户协议及隐私保护");
        setNegativeText("拒绝");
        setPositiveText("同意并继续");

    }

    @Override
    protected View getContentView() {
        View contentView = super.getContentView();
        // tvContent is only assigned once the base getContentView has bound the views, so the
        // gravity change has to come after the super call.
        tvContent.setGravity(Gravity.START);
        return contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return super.onCreatePanelView(featureId);
    }
}
