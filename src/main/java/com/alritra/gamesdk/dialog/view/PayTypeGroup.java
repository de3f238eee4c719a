/*
 * A vertical list that rebuilds its rows from the pay types on each setData. Each visible type
 * becomes a fixed-height text row, and tapping one passes that PayType to the item click listener
 * set at that moment. After every fill the footer-invisible listener is told, because no visible
 * type is held back behind a footer.
 */
package com.alritra.gamesdk.dialog.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.util.ResourceUtil;

import java.util.ArrayList;

/**
 * The pay types as a list of buttons (name and tips); a tap chooses one. All of them show, so the
 * list has no "more" footer: it reports the footer invisible once filled.
 */
public class PayTypeGroup extends LinearLayout {

    public interface PayTypeItemClickListener {
        void onItemClick(PayType payType);
    }

    public interface OnFooterInvisibleListener {
        void onInvisible();
    }

    private PayTypeItemClickListener itemClickListener;
    private OnFooterInvisibleListener footerInvisibleListener;

    public PayTypeGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public PayTypeGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setPayTypeItemClickListener(PayTypeItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnFooterInvisibleListener(OnFooterInvisibleListener listener) {
        footerInvisibleListener = listener;
    }

    public void setData(ArrayList<PayType> payTypes) {
        // Old rows are removed first, so calling setData again replaces the list instead of adding
        // to it.
        removeAllViews();
        int height = ResourceUtil.getDimens(getContext(), "sdk_dialog_pay_type_list_item_height");
        // A null list counts as empty: no rows, though the footer listener still fires.
        for (final PayType type : payTypes == null ? new ArrayList<PayType>() : payTypes) {
            if (!type.isVisible()) {
                continue;
            }
            TextView item = new TextView(getContext());
            // E.g. name "Card" with tips "10% off" shows "Card  10% off" with two spaces; null or
            // empty tips show the name alone.
            item.setText(type.tips == null || type.tips.isEmpty() ? type.name : type.name + "  " + type.tips);
            item.setGravity(android.view.Gravity.CENTER_VERTICAL);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after setData still gets
                    // taps; with none set, taps do nothing.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(type);
                    }
                }
            });
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        }
        // Fires after every setData, even with zero rows, but only if a listener was set
        // beforehand.
        if (footerInvisibleListener != null) {
            footerInvisibleListener.onInvisible();
        }
    }
}
