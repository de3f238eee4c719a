/*
 * Draws a small "last login" image over a view by adding an ImageView to the overlay of that
 * view's root ViewGroup, placed in root-relative pixels worked out from the window positions of
 * both views. Each show call defers placement to the anchor's next pre-draw pass, and the
 * placement first removes any earlier tip on the same anchor. Tags on the anchor hold the shared
 * state: the pending pre-draw listener, the tip view and the host it went into, which lets
 * removeTipFromView and clearTipsInContainer find and undo it. A separate tag keeps a login-way
 * string per view.
 */
package com.alritra.gamecenter.android.third;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritra.gamesdk.util.ResourceUtil;

/**
 * 「上次登录」气泡：在**宿主视图根** {@link View#getOverlay()} 上绘制，坐标按锚点与根视图在窗口内的位置差换算。
 */
public final class LastLoginTipUiHelper {

    /**
     * Keys for View.setTag(int, Object), so the login way, current tip, overlay host and pending
     * listener stored on one view never overwrite each other.
     */
    private static final int TAG_KEY_LOGIN_WAY = 0x6F010001;
    private static final int TAG_KEY_TIP_VIEW = 0x6F010002;
    private static final int TAG_KEY_TIP_HOST = 0x6F010003;
    private static final int TAG_KEY_PENDING_LISTENER = 0x6F010004;

    private LastLoginTipUiHelper() {
    }

    public static void setLoginWayTag(View v, String loginWay) {
        v.setTag(TAG_KEY_LOGIN_WAY, loginWay);
    }

    public static String getLoginWayTag(View v) {
        Object o = v.getTag(TAG_KEY_LOGIN_WAY);
        // With no tag or a non-String tag, an empty string is returned instead of null.
        return o instanceof String ? (String) o : "";
    }

    /** 图标置于锚点**上边缘**上方（向下压入约 5.9dp），右边缘对齐锚点右边缘。 */
    public static void showTipOnView(View anchor, Context context) {
        showTipAbove(anchor, context, false, 0f);
    }

    /** 同 {@link #showTipOnView}，但水平居中对准锚点。 */
    public static void showTipAboveCentered(View anchor, Context context) {
        showTipAbove(anchor, context, true, 0f);
    }

    /**
     * @param extraGapDp 在常规「锚点上边缘上方」基础上再向上留白
     */
    public static void showTipAboveCentered(final View anchor, final Context context, final float extraGapDp) {
        showTipAbove(anchor, context, true, extraGapDp);
    }

    /**
     * Shared by all three public anchor variants: centerHorizontally picks centered or
     * right-aligned, and extraGapDp lifts the tip higher. The drawable check here avoids
     * registering a listener when neither image exists.
     */
    private static void showTipAbove(
            final View anchor,
            final Context context,
            final boolean centerHorizontally,
            final float extraGapDp) {
        if (anchor == null || context == null) {
            return;
        }
        if (resolveTipDrawableId(context) <= 0) {
            return;
        }
        schedulePlacement(anchor, new Runnable() {
            @Override
            public void run() {
                // A width of zero means the anchor has no usable layout, so nothing is placed.
                if (anchor.getWidth() <= 0) {
                    return;
                }
                ViewGroup host = findOverlayHost(anchor);
                if (host == null) {
                    return;
                }
                // Removing first keeps at most one tip per anchor when show is called repeatedly.
                removeTipFromView(anchor);
                int resId = resolveTipDrawableId(context);
                if (resId <= 0) {
                    return;
                }
                ImageView tip = new ImageView(context);
                tip.setImageResource(resId);
                tip.setScaleType(ImageView.ScaleType.FIT_CENTER);

                // Every dp value goes through scaleDpByBucket before dip2px, so size and offsets
                // scale together.
                int w = Utils.dip2px(context, YDUIConfigManager.scaleDpByBucket(context, 37.2f));
                int h = Utils.dip2px(context, YDUIConfigManager.scaleDpByBucket(context, 16.1f));
                // 向下压入的距离：图尖略落在锚点上边缘附近
                int overlapDown = Utils.dip2px(context, YDUIConfigManager.scaleDpByBucket(context, 5.9f));
                int extraPx = Utils.dip2px(context, YDUIConfigManager.scaleDpByBucket(context, extraGapDp));

                // Overlay children are positioned in host coordinates, so the anchor's window
                // position is made relative by subtracting the host's.
                int[] loc = new int[2];
                int[] hostLoc = new int[2];
                anchor.getLocationInWindow(loc);
                host.getLocationInWindow(hostLoc);
                int mid;

                if (centerHorizontally) {
                    // Example: anchor at x=100 in the host, width 200, tip w=112. Centered gives
                    // 100+44=144, while right-aligned gives 100+88=188, so the tip's right edge
                    // lands on 300, the anchor's right edge.
                    mid = loc[0] - hostLoc[0] + (anchor.getWidth() - w) / 2;
                } else {
                    mid = loc[0] - hostLoc[0] + (anchor.getWidth() - w);

                }
                // The tip's bottom sits overlapDown below the anchor's top edge, and extraPx moves
                // it up. Example: top 500, h 48, overlap 18, extra 0 gives y=470 and bottom 518.
                int y = loc[1] - hostLoc[1] - h + overlapDown - extraPx;

                // The host does not lay out overlay views, so measure and layout must be called
                // here, or the ImageView would have no size.
                tip.measure(
                        View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
                tip.layout(mid, y, mid + w, y + h);

                ViewGroupOverlay overlay = getViewGroupOverlay(host);
                overlay.add(tip);
                // These tags are what removeTipFromView reads to take the tip off the same overlay
                // later.
                anchor.setTag(TAG_KEY_TIP_VIEW, tip);
                anchor.setTag(TAG_KEY_TIP_HOST, host);
            }
        });
    }

    /** 在按钮文字右侧挂提示图，默认上移 1.5dp。 */
    public static void showTipOnButton(View button, Context context) {
        showTipOnButton(button, context, 1.5f);
    }

    /** 提示图挂在按钮文字右侧约 5dp 处，垂直居中后再上移 verticalAdjustDp。*/
    public static void showTipOnButton(final View button, final Context context, final float verticalAdjustDp) {
        if (button == null || context == null) {
            return;
        }
        if (resolveButtonTipDrawableId(context) <= 0) {
            return;
        }
        schedulePlacement(button, new Runnable() {
            @Override
            public void run() {
                if (button.getWidth() <= 0) {
                    return;
                }
                ViewGroup host = findOverlayHost(button);
                if (host == null) {
                    return;
                }
                removeTipFromView(button);
                int resId = resolveButtonTipDrawableId(context);
                if (resId <= 0) {
                    return;
                }
                ImageView tip = new ImageView(context);
                tip.setImageResource(resId);
                tip.setScaleType(ImageView.ScaleType.FIT_CENTER);

                int w = Utils.dip2px(context, YDUIConfigManager.scaleDpByBucket(context, 37.2f));
                int h = Utils.dip2px(context, YDUIConfigManager.scaleDpByBucket(context, 16.1f));
                // Used here as a horizontal gap after the text, not a downward overlap.
                int overlapDown = Utils.dip2px(context, YDUIConfigManager.scaleDpByBucket(context, 5.0f));

                int[] loc = new int[2];
                int[] hostLoc = new int[2];
                button.getLocationInWindow(loc);
                host.getLocationInWindow(hostLoc);
                int buttonLeftOnHost = loc[0] - hostLoc[0];
                int buttonTopOnHost = loc[1] - hostLoc[1];

                float contentWidth = 0f;
                if (button instanceof TextView) {
                    TextView textView = (TextView) button;
                    CharSequence text = textView.getText();
                    if (text != null) {
                        // Half the text width measured with the button's paint. For a
                        // non-TextView, or null text, it stays 0 and the tip starts at the
                        // button's horizontal center plus the gap.
                        contentWidth = textView.getPaint().measureText(text.toString()) / 2f;
                    }
                }
                int shiftDp = Utils.dip2px(context, YDUIConfigManager.scaleDpByBucket(context, verticalAdjustDp));

                // Example: button left 40, width 300, text width 120 (half is 60), gap 15: x =
                // 40+150+60+15 = 265.
                int x = (int) (buttonLeftOnHost + button.getWidth() / 2 + contentWidth + overlapDown);
                // Vertically centered on the button, then raised by shiftDp. Example: top 200,
                // height 120, h 48 gives 236 minus the shift.
                int y = buttonTopOnHost + (button.getHeight() - h) / 2 - shiftDp;

                tip.measure(
                        View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
                tip.layout(x, y, x + w, y + h);
                getViewGroupOverlay(host).add(tip);
                button.setTag(TAG_KEY_TIP_VIEW, tip);
                button.setTag(TAG_KEY_TIP_HOST, host);
            }
        });
    }

    /**
     * Also cancels a placement that has not run yet. The tags are cleared only when both the tip
     * and host tags are present, and nothing happens if none was added.
     */
    public static void removeTipFromView(View row) {
        if (row == null) {
            return;
        }
        cancelPendingPlacement(row);
        Object v = row.getTag(TAG_KEY_TIP_VIEW);
        Object oHost = row.getTag(TAG_KEY_TIP_HOST);
        if (v instanceof View && oHost instanceof ViewGroup) {
            View tip = (View) v;
            ViewGroup host = (ViewGroup) oHost;
            getViewGroupOverlay(host).remove(tip);
            row.setTag(TAG_KEY_TIP_VIEW, null);
            row.setTag(TAG_KEY_TIP_HOST, null);
        }
    }

    /**
     * 在下一次绘制前执行定位，此时锚点已完成布局；同一锚点只保留最新一次待执行的定位。
     */
    private static void schedulePlacement(final View anchor, final Runnable placement) {
        // Dropping any earlier listener means only the latest placement runs for this anchor.
        cancelPendingPlacement(anchor);
        final ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself so it runs once. isAlive is checked because removing
                // from an observer that is no longer alive throws IllegalStateException.
                ViewTreeObserver vto = anchor.getViewTreeObserver();
                if (vto.isAlive()) {
                    vto.removeOnPreDrawListener(this);
                }
                anchor.setTag(TAG_KEY_PENDING_LISTENER, null);
                placement.run();
                // Returning true lets the current frame draw go ahead.
                return true;
            }
        };
        anchor.getViewTreeObserver().addOnPreDrawListener(listener);
        anchor.setTag(TAG_KEY_PENDING_LISTENER, listener);
        // Requests a draw so the pre-draw callback fires even when nothing else on screen changes.
        anchor.invalidate();
    }

    private static void cancelPendingPlacement(View anchor) {
        Object o = anchor.getTag(TAG_KEY_PENDING_LISTENER);
        if (o instanceof ViewTreeObserver.OnPreDrawListener) {
            ViewTreeObserver vto = anchor.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.removeOnPreDrawListener((ViewTreeObserver.OnPreDrawListener) o);
            }
            anchor.setTag(TAG_KEY_PENDING_LISTENER, null);
        }
    }

    /** 清理容器各直接子视图挂在 overlay 上的气泡。 */
    public static void clearTipsInContainer(ViewGroup container) {
        if (container == null) {
            return;
        }
        // Only direct children are visited; tips attached to deeper descendants stay.
        for (int i = 0; i < container.getChildCount(); i++) {
            removeTipFromView(container.getChildAt(i));
        }
    }

    private static ViewGroupOverlay getViewGroupOverlay(ViewGroup host) {
        return host.getOverlay();
    }

    private static ViewGroup findOverlayHost(View anchor) {
        // Using the top of the hierarchy lets the tip draw outside the anchor's parent bounds.
        View root = anchor.getRootView();
        if (root instanceof ViewGroup) {
            return (ViewGroup) root;
        }
        return null;
    }

    private static int resolveTipDrawableId(Context context) {
        // A custom-named drawable is tried first, then the default one. A result of 0 or less
        // means neither exists, and callers then show nothing.
        int id = ResourceUtil.getDrawableId(context, "ty_sdk_diy_last_login_tip");
        if (id <= 0) {
            id = ResourceUtil.getDrawableId(context, "ty_sdk_last_login_tip_1");
        }
        return id;
    }

    private static int resolveButtonTipDrawableId(Context context) {
        int id = ResourceUtil.getDrawableId(context, "ty_sdk_diy_last_login_tip_2");
        if (id <= 0) {
            id = ResourceUtil.getDrawableId(context, "ty_sdk_last_login_tip_2");
        }
        return id;
    }
}
