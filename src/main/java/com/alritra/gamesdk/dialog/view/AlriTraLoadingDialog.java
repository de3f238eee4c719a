/*
 * Shows a small square spinner dialog on top of the parent's title-less, fullscreen,
 * non-cancelable window. bindView inflates the layout, sizes the window and finds the image. The
 * image starts rotating when the window attaches and stops when it detaches. onCreate sets a zero
 * dim amount, and show then clears FLAG_DIM_BEHIND. show can also schedule a dismissal one minute
 * later on a main-thread handler. Display cutout handling is read from a static switch shared by
 * every instance, so setEnableShortEdge only affects dialogs whose onCreate runs after the call.
 */
package com.alritra.gamesdk.dialog.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKLog;

public class AlriTraLoadingDialog extends AlriTraDialog {

    private ImageView imageView;
    private int height = 0;
    /**
     * 60 * 1000 = 60,000 milliseconds, one minute, used as the postDelayed delay in show.
     */
    private static final long AUTO_DISMISS_DELAY = 60 * 1000;
    private boolean autoDismiss = true;
    /**
     * Bound to the main looper, so the auto-dismiss runnable always runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Static, so a change applies to all loading dialogs; the parent reads it through
     * enableShortEdge during onCreate.
     */
    private static boolean sEnableShortEdge = true;

    private AlriTraLoadingDialog(Context context) {
        super(context);
    }

    public static void setEnableShortEdge(boolean enableDisplayCutout) {
        AlriTraLoadingDialog.sEnableShortEdge = enableDisplayCutout;
    }

    @Override
    protected boolean enableShortEdge() {
        return sEnableShortEdge;
    }

    private AlriTraLoadingDialog(Context context, boolean cancelable,
                               OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Sets the dim amount to 0 so the loading window does not darken what is
     * behind it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate builds the window, sets the content view and calls bindView, so the
        // window attributes changed below already include the size set there.
        super.onCreate(savedInstanceState);

        Window window = getWindow();

        if (window != null) {

            WindowManager.LayoutParams wlp = window.getAttributes();
            // With a zero dim amount, FLAG_DIM_BEHIND being set still leaves the content behind
            // undarkened.
            wlp.dimAmount = 0.0f;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setAttributes(wlp);
        }

    }

    /**
     *
     * @param context
     * @param message
     *            Not used
     * @param icon
     *            Not used
     * @param autoDismiss
     *            Whether the dialog dismisses itself one minute after show
     * @param mThemeID
     *            Theme resource ID for the dialog
     */
    public AlriTraLoadingDialog(Context context, String message, Drawable icon,
                              boolean autoDismiss, int mThemeID) {
        super(context, mThemeID);
        this.autoDismiss = autoDismiss;
    }

    protected View getContentView() {
        View pView = getLayoutInflater().inflate(getLayoutId("sdk_dialog_loading"),
                null);
        return pView;
    }

    protected void bindView() {
        // The same dimension is used for width and height, giving a square window.
        height = ResourceUtil.getDimens(this.getContext(),
                "sdk_dialog_loading_height");
        setSize(height, height);
        // Resolves the name "ivImage" to a resource id through the parent; if the layout lacks it
        // this is null, which both animation methods check.
        imageView = ((ImageView) findViewById("ivImage"));
    }

    /**
     * Rotating image display
     */
    private void startRotateAnim() {
        // Returns without animating when bindView found no image view.
        if (imageView == null)
            return;

        final float startDegree = 0f;
        final float endDegree = 360;

        /**
         * Rotate, clockwise 0 degrees to 360 degrees
         */
        RotateAnimation animation = new RotateAnimation(startDegree, endDegree,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        // One full turn per second, repeated until stopRotateAnim clears it on detach.
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setFillAfter(true);

        /**
         * Step the rotation in eighths of a turn instead of turning smoothly
         */
        animation.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float paramFloat) {
                final float factor = 0.125f;
                // Truncates progress to a multiple of 0.125, e.g. 0.3 / 0.125 = 2.4, which becomes
                // 2 and returns 0.25, holding the image at 90 degrees until progress reaches
                // 0.375.
                int intPart = (int) (paramFloat / factor);
                return intPart * factor;
            }
        });
        imageView.setAnimation(animation);
    }

    /**
     * Remove Rotate image
     */
    private void stopRotateAnim() {
        if (imageView != null) {
            imageView.clearAnimation();
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Started on attach rather than in bindView, so the rotation only runs while the window is
        // attached.
        startRotateAnim();
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRotateAnim();
    }

    public void show() {
        super.show();
        SDKLog.i("show loading...");

        try {
            // Cleared after super.show so the shown window no longer carries the dim flag onCreate
            // added; a failure here is only printed and show still completes.
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With autoDismiss false no runnable is posted, and the dialog stays until dismissed
        // elsewhere.
        if (autoDismiss) {
            // Each show() replaces any pending runnable. If the dialog is no longer showing when
            // the minute is up, the runnable does nothing.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isShowing()) {
                        SDKLog.i("loading auto dismissed");
                        dismiss();
                    }
                }
            }, AUTO_DISMISS_DELAY);
        }
    }

}
