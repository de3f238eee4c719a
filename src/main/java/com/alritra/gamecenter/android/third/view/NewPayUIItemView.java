/*
 * Abstract base for pay-method rows. Every constructor runs init, then setPayData turns a
 * PayType's paytype string into a drawable resource name, falls back to a default drawable, and
 * passes the resolved id to the subclass's onSetPayData. The selection and divider hooks do
 * nothing here and are left for subclasses to override.
 */
package com.alritra.gamecenter.android.third.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKLog;

public abstract class NewPayUIItemView extends RelativeLayout {

    /**
     * Prefix for the drawable resource name built in setPayData.
     */
    public static final String SDK_PAY_ICON_PERFIX = "sdk_pay_type_icon_new_";

    /**
     * Icon inset in pixels, computed once in init from 7dp and the screen density.
     */
    protected int paddingForDefaultIcon;

    public NewPayUIItemView(Context context) {
        super(context);
        // init is virtual, so a subclass override runs here, before that subclass's own field
        // initializers.
        init(context);
    }

    public NewPayUIItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public NewPayUIItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    protected void init(Context context) {
        // 默认7dp, 需要加上屏幕的密度进行换算
        paddingForDefaultIcon = ResourceUtil.dpToPx(context, 7.0F);
    }

    /**
     * 设置数据
     */
    public void setPayData(PayType payType) {
        String logoUrl = payType.paytype;

        // Lower-casing and turning dots into underscores makes the value a valid resource name.
        // For example, a paytype of "Ab.Cd" looks up "sdk_pay_type_icon_new_ab_cd".
        String iconName = SDK_PAY_ICON_PERFIX + logoUrl.toLowerCase().replace(".", "_");
        Context context = getContext();

        int iconResId = ResourceUtil.getDrawableId(context, iconName);

        // If even the default drawable is missing, onSetPayData is never called and the row keeps
        // whatever it showed before.
        if (iconResId <= 0) {
            SDKLog.e("缺少图片资源:[" + iconName+ ".png]");
            iconName = "sdk_pay_type_item_default";

            int defaultIconResId = ResourceUtil.getDrawableId(context, iconName);
            if (defaultIconResId > 0) {

                onSetPayData(defaultIconResId, payType, true);

            }
            return;
        }

        onSetPayData(iconResId, payType, false);
    }

    protected abstract void onSetPayData(int iconResId, PayType payType, boolean useDefaultIcon) ;

    /**
     * 是否选中当前支付方式
     */
    public void setSelectedCurrentPayType(boolean b) {}

    // 是否在最下方显示分割线
    public void setDivideUI(boolean showBottom, int position, int itemCount) {}
}
