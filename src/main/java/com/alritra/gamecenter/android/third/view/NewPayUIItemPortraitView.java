/*
 * Portrait row for one pay method in the pay list. It inflates its own layout on top of the base
 * setup and fills in the name, icon, icon padding and an optional tips label when the base class
 * passes it a resolved icon. It also toggles a selection indicator and chooses one of two divider
 * lines from the row's position in the list.
 */
package com.alritra.gamecenter.android.third.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKLog;

public class NewPayUIItemPortraitView extends NewPayUIItemView {
    /**
     * These fields are set in init, which the base constructor calls before this class's field
     * initializers run. They must stay without initializers, or the values set in init would be
     * reset to null.
     */
    private ImageView ivPayIcon;
    private TextView tvPayName;
    private ImageView ivSelectedIcon;
    private TextView tvFavorText;
    private View completeDivider;
    private View partialDivider;


    public NewPayUIItemPortraitView(Context context) {
        super(context);
    }

    public NewPayUIItemPortraitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewPayUIItemPortraitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        // The base init runs first so that paddingForDefaultIcon is already in pixels before any
        // data is bound.
        super.init(context);
        // The layout is found by name at runtime and inflated with this view as root, so its
        // children attach directly to this RelativeLayout.
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "sdk_new_pay_ui_item_view_portrait"), this);

        ivPayIcon = findViewById(ResourceUtil.getId(context, "iv_sdk_new_pay_ui_item_view_pay_icon"));
        tvPayName = findViewById(ResourceUtil.getId(context, "tv_sdk_new_pay_ui_item_view_pay_name"));

        ivSelectedIcon = findViewById(ResourceUtil.getId(context, "iv_sdk_new_pay_ui_item_view_pay_selected_icon"));
        tvFavorText = findViewById(ResourceUtil.getId(context, "tv_ty_sdk_new_pay_ui_item_favor"));

        completeDivider = findViewById(ResourceUtil.getId(context, "v_sdk_new_pay_ui_item_view_complete_dividing_line"));
        partialDivider = findViewById(ResourceUtil.getId(context, "v_sdk_new_pay_ui_item_view_partial_dividing_line"));
    }

    @Override
    protected void onSetPayData(int iconResId, PayType payType, boolean useDefaultIcon) {
        tvPayName.setText(payType.name);

        // Padding goes only on the pay icon. Resetting it to zero for a specific icon removes the
        // inset left by an earlier default-icon bind on the same view.
        ImageView ivToSetPadding = ivPayIcon;
        if (useDefaultIcon) {
            ivToSetPadding.setPadding(paddingForDefaultIcon, paddingForDefaultIcon, paddingForDefaultIcon, paddingForDefaultIcon);
        } else {
            ivToSetPadding.setPadding(0, 0, 0, 0);
        }

        // A non-positive id leaves the previous image in place, but the base setPayData only ever
        // passes positive ids.
        if (iconResId > 0) {

            ivPayIcon.setImageResource(iconResId);
        }

        // INVISIBLE rather than GONE keeps the label's space, so rows with and without tips keep
        // the same layout.
        if (TextUtils.isEmpty(payType.tips)) {
            tvFavorText.setVisibility(View.INVISIBLE);
        } else {
            tvFavorText.setText(payType.tips);

            tvFavorText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setSelectedCurrentPayType(boolean b) {
        // Selection is shown only through the icon's selected state, and invalidate forces a
        // redraw.
        ivSelectedIcon.setSelected(b);

        invalidate();

        SDKLog.d("AlriTraNewPayDialog", "setSelectedCurrentPayType, :" + b);
    }


    @Override
    public void setDivideUI(boolean showBottom, int position, int itemCount) {
        // The base implementation does nothing, and showBottom is not used in this override.
        super.setDivideUI(showBottom, position, itemCount);

        // Both lines are hidden first so that exactly one ends up visible.
        partialDivider.setVisibility(GONE);
        completeDivider.setVisibility(GONE);

        // Only the last row gets the complete divider. For example, with itemCount 3, positions 0
        // and 1 show the partial line and position 2 shows the complete one.
        if (position == itemCount - 1) {

            completeDivider.setVisibility(VISIBLE);
        } else {
            partialDivider.setVisibility(VISIBLE);
        }

    }
}
