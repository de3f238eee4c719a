/*
 * Landscape row for one payment method. It shows the method's icon and name, a check mark and
 * selected state when it is the current choice, and a favor label when the pay type carries tips.
 * init inflates the row layout and looks up its views. The inherited flow then passes data to
 * onSetPayData and selection to setSelectedCurrentPayType.
 */
package com.alritra.gamecenter.android.third.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKLog;

public class NewPayUIItemLandscapeView extends NewPayUIItemView {

    private ImageView ivPayIcon;
    private TextView tvPayName;
    private ViewGroup vgRoot;
    private ViewGroup vgPayInfoContainer;
    private ImageView ivSelectedIcon;

    private TextView tvFavorText;
    private View vFavorRight;

    /**
     * A 7 dp inset in pixels, applied around the icon when the caller asks for it.
     */
    private int paddingForDefaultIcon;

    public NewPayUIItemLandscapeView(Context context) {
        super(context);
    }

    public NewPayUIItemLandscapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewPayUIItemLandscapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        // The base init runs before this layout is inflated into the view.
        super.init(context);
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "sdk_new_pay_ui_item_view"), this);
        vgRoot = findViewById(ResourceUtil.getId(context, "vg_sdk_new_pay_ui_item_view_root"));
        ivPayIcon = findViewById(ResourceUtil.getId(context, "iv_sdk_new_pay_ui_item_view_pay_icon"));
        vgPayInfoContainer = findViewById(ResourceUtil.getId(context, "vg_sdk_new_pay_ui_item_view_container"));
        tvPayName = findViewById(ResourceUtil.getId(context, "tv_sdk_new_pay_ui_item_view_pay_name"));
        ivSelectedIcon = findViewById(ResourceUtil.getId(context, "iv_sdk_new_pay_ui_item_view_pay_selected_icon"));
        tvFavorText = findViewById(ResourceUtil.getId(context, "tv_ty_sdk_new_pay_ui_item_favor"));
        vFavorRight = findViewById(ResourceUtil.getId(context, "v_ty_sdk_new_pay_ui_item_favor_right_bg"));
        paddingForDefaultIcon = ResourceUtil.dpToPx(context, 7.0F);
    }

    @Override
    public void setSelectedCurrentPayType(boolean selected) {
        // The container's selected state lets state-dependent backgrounds change. The check mark
        // is removed from layout when the row is not selected.
        if (selected) {
            vgPayInfoContainer.setSelected(true);
            ivSelectedIcon.setVisibility(View.VISIBLE);
        } else {
            vgPayInfoContainer.setSelected(false);
            ivSelectedIcon.setVisibility(View.GONE);
        }
        invalidate();
        SDKLog.d("AlriTraNewPayDialog", "setSelectedCurrentPayType, :" + selected);
    }

    @Override
    protected void onSetPayData(int iconResId, PayType payType, boolean needPadIcon) {
        tvPayName.setText(payType.name);
        // Padding is cleared explicitly in the other branch, so a row that is set again does not
        // keep an earlier inset.
        if (needPadIcon) {

            ivPayIcon.setPadding(paddingForDefaultIcon, paddingForDefaultIcon, paddingForDefaultIcon, paddingForDefaultIcon);
        } else {
            ivPayIcon.setPadding(0, 0, 0, 0);
        }
        // A non-positive id leaves whatever image the icon already had.
        if (iconResId > 0 ) {
            ivPayIcon.setImageResource(iconResId);
        }
        if (!TextUtils.isEmpty(payType.tips)) {
            tvFavorText.setText(payType.tips);
            vFavorRight.setVisibility(View.VISIBLE);
            tvFavorText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so rows with and without tips
            // keep the same layout.
            vFavorRight.setVisibility(View.INVISIBLE);
            tvFavorText.setVisibility(View.INVISIBLE);
        }
    }
}
