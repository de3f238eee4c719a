/*
 * Scales a TextView's text size in proportion to the width of its nearest ancestor, above the
 * direct parent, tagged "scale_text". The design screen width and the design text size come from
 * attributes in init. After each attach, a posted task reads that ancestor's width and sets the
 * size to designTextSize * (ancestor width in dp / designScreenWidth). If no tagged ancestor is
 * found, or its width is still 0, the text size is left as it was.
 */
package com.alritra.gamecenter.android.third.alipay.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.alritra.gamesdk.util.ResourceUtil;

/**
 * 文字按容器宽度等比例缩放：存设计字号与设计屏宽，运行时按 tag 为 "scale_text" 的容器宽度（dp）相对设计宽等比例缩放
 * dp = designTextSize * (容器宽度/设计屏宽)。在布局完成后再应用首次缩放。
 * <pre>
 *     <com.alritra.gamecenter.android.third.alipay.view.TyScaleTextView
 *         android:layout_width="wrap_content"
 *         android:layout_height="wrap_content"
 *         app:designScreenWidth="896"
 *         app:designTextSize="14"/>
 * </pre>
 */
public class TyScaleTextView extends TextView {

    /**
     * These defaults apply when no attrs are given or the styled array cannot be obtained. Both
     * values are in dp.
     */
    private int designScreenWidth = 896;
    private float designTextSize = 14f;

    public TyScaleTextView(Context context) {
        super(context);
        init(context, null);
    }

    public TyScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TyScaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs == null) return;
        TypedArray a = ResourceUtil.obtainStyledAttributes(context, attrs, "TyScaleTextView");
        if (a == null) return;
        int idWidth = ResourceUtil.getStyleableFieldId(context, "TyScaleTextView_designScreenWidth");
        int idSize = ResourceUtil.getStyleableFieldId(context, "TyScaleTextView_designTextSize");
        designScreenWidth = a.getInteger(idWidth, 896);
        designTextSize = a.getFloat(idSize, 14f);
        Log.i("StyleableHelper", "designScreenWidth=" + designScreenWidth + ", designTextSize=" + designTextSize);
        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 在父布局（tag 为 scale_text 的布局）完成测量后再取宽度并应用缩放
        post(new Runnable() {
            @Override
            public void run() {
                int decorWidth = getDecorViewWidthSafe();
                if (decorWidth > 0) {
                    applyScaleWithAvailableWidth(decorWidth);
                }
            }
        });
    }

    /**
     * 沿 view 树向上（从祖父布局起，最多 20 层）查找 tag 为 "scale_text" 的布局并返回其宽度，找不到返回 0。
     */
    private int getDecorViewWidthSafe() {
        ViewParent parent = getParent();
        // The first step moves straight to the grandparent, so the direct parent's tag is never
        // checked. At most 20 ancestors above the parent are examined.
        for (int i = 20; parent != null && i > 0; i--) {
            parent = parent.getParent();
            if (parent instanceof View && "scale_text".equals(((View) parent).getTag())) {
                return ((View) parent).getWidth();
            }
        }
        return 0;
    }

    private void applyScaleWithAvailableWidth(int availableWidth) {
        // A non-positive width resets the text to the unscaled design size in dp.
        if (availableWidth <= 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, designTextSize);
            requestLayout();
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // Example: 1080 px at a density of 2.625 gives 411.4 dp. Then 411.4 / 896 = 0.459, and 14
        // * 0.459 gives about 6.43 dp.
        float availableDp = availableWidth / density;
        float scale = availableDp / designScreenWidth;
        float dp = designTextSize * scale;
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
        requestLayout();
    }
}
