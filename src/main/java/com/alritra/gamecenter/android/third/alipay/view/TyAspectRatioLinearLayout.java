/*
 * Forces the layout to a fixed width-to-height ratio, sized from the parent's measure specs rather
 * than from its children. Attributes read once in init set the ratio, which side is the base, and
 * optional fractions of the parent width and height; invalid values fall back to defaults.
 * onMeasure derives the base side from the parent size, possibly scaled by its fraction, and
 * derives the other side from the ratio. If that other side exceeds its own fraction-limited
 * space, it is clamped and the base is recomputed. Children are then measured against the exact
 * result.
 */
package com.alritra.gamecenter.android.third.alipay.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.alritra.gamesdk.util.ResourceUtil;

/**
 * 基于宽或高的 LinearLayout 宽高比布局，按设计图等比例对齐、布局整洁。
 * 在 XML 中设置宽高比（宽/高），例如 1.0 表示正方形，2.0 表示宽度为高度的 2 倍。
 * 支持按宽度或高度百分比限定布局区域。
 * <pre>
 *     <com.alritra.gamecenter.android.third.alipay.view.TyAspectRatioLinearLayout
 *         android:layout_width="match_parent"
 *         android:layout_height="wrap_content"
 *         app:aspectRatio="1.78"
 *         app:useWidthAsBase="true"
 *         app:widthPercent="0.8">
 *     </com.alritra.gamecenter.android.third.alipay.view.TyAspectRatioLinearLayout>
 * </pre>
 */
public class TyAspectRatioLinearLayout extends LinearLayout {

    /** 宽高比，宽/高，如 16/9 */
    private float aspectRatio = 1.0f;
    /** 是否以宽度为基准；false 表示以高度为基准 */
    private boolean useWidthAsBase = true;
    /** 布局区域内宽度占比（0～1），如 0.8 表示占满宽度的 80% 再按比例计算高度 */
    private float widthPercent = -1f;
    /** 布局区域内高度占比（0～1），超出时按高度回算宽度 */
    private float heightPercent = -1f;

    public TyAspectRatioLinearLayout(Context context) {
        super(context);
    }

    public TyAspectRatioLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TyAspectRatioLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Only the constructors that take attrs call this, so a view built from a Context alone keeps
     * the field defaults. The styleable array and its indices are looked up by name through
     * ResourceUtil, and a null array leaves every default in place.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs == null) return;
        TypedArray a = ResourceUtil.obtainStyledAttributes(context, attrs, "TyAspectRatioLinearLayout");
        if (a == null) return;
        int aspectRatioId = ResourceUtil.getStyleableFieldId(context, "TyAspectRatioLinearLayout_aspectRatio");
        int useWidthAsBaseId = ResourceUtil.getStyleableFieldId(context, "TyAspectRatioLinearLayout_useWidthAsBase");
        int widthPercentId = ResourceUtil.getStyleableFieldId(context, "TyAspectRatioLinearLayout_widthPercent");
        int heightPercentId = ResourceUtil.getStyleableFieldId(context, "TyAspectRatioLinearLayout_heightPercent");
        aspectRatio = a.getFloat(aspectRatioId, 1.0f);
        useWidthAsBase = a.getBoolean(useWidthAsBaseId, true);
        widthPercent = a.getFloat(widthPercentId, -1f);
        heightPercent = a.getFloat(heightPercentId, -1f);
        // Recycled only after all four values are read, because the array must not be used once
        // recycled.
        a.recycle();

        // A ratio of zero or less would make the division in onMeasure blow up or flip sign, so it
        // is reset to square.
        if (aspectRatio <= 0) {
            aspectRatio = 1.0f;
        }
        // A percentage outside 0..1 becomes -1, meaning unset. A value of exactly 0 survives here,
        // but onMeasure also treats it as unset because it checks for > 0.
        if (widthPercent > 1f || widthPercent < 0f) {
            widthPercent = -1f;
        }
        if (heightPercent > 1f || heightPercent < 0f) {
            heightPercent = -1f;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes are used and the spec modes are ignored, so AT_MOST, EXACTLY and
        // UNSPECIFIED sizes are all treated as the available space.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        float baseWidth = parentWidth;
        float baseHeight = parentHeight;
        if (widthPercent > 0f) {
            baseWidth = parentWidth * widthPercent;
        }
        if (heightPercent > 0f) {
            baseHeight = parentHeight * heightPercent;
        }

        int targetWidth;
        int targetHeight;
        if (useWidthAsBase) {
            targetWidth = (int) baseWidth;
            // Example: width 1000 with a ratio of 1.78 gives 1000 / 1.78 = 561.8, which is floored
            // to 561.
            targetHeight = (int) Math.floor(targetWidth / aspectRatio);
            // The clamp applies only when heightPercent is set. Example: a parent height of 500
            // with a fraction of 0.8 gives baseHeight 400. Since 561 > 400, the height becomes 400
            // and the width becomes floor(400 * 1.78) = 712.
            if (heightPercent > 0f && targetHeight > baseHeight) {
                targetHeight = (int) baseHeight;
                targetWidth = (int) Math.floor(targetHeight * aspectRatio);
            }
        } else {
            targetHeight = (int) baseHeight;
            targetWidth = (int) Math.floor(targetHeight * aspectRatio);
            // This mirrors the width-based branch: a width that overflows the width-fraction space
            // is clamped, and the height is recomputed from it.
            if (widthPercent > 0f && targetWidth > baseWidth) {
                targetWidth = (int) baseWidth;
                targetHeight = (int) Math.floor(targetWidth / aspectRatio);
            }
        }

        // Keeps the sizes passed to makeMeasureSpec from going negative.
        if (targetWidth <= 0) targetWidth = 0;
        if (targetHeight <= 0) targetHeight = 0;

        // Children are measured as if the layout were exactly the target size.
        // setMeasuredDimension then pins the final size to the same values.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(targetHeight, MeasureSpec.EXACTLY)
        );
        setMeasuredDimension(targetWidth, targetHeight);
    }
}
