/*
 * Shows a payment-waiting dialog with a title, a scrollable message, a close button, a spinning
 * loading icon and an optional help-desk icon. getContentView inflates the layout, fills in the
 * text given to the constructor and wires the close and help icons. bindView sizes the window from
 * dimension resources, capped at 85% of the screen. The spinner starts when the dialog's window is
 * attached and is cleared when it is detached, so it only turns while the dialog is on screen.
 */
package com.alritra.gamecenter.android.third.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritra.gamesdk.api.AiHelpApi;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.view.AlriTraDialog;
import com.alritra.gamesdk.model.HelpShowParam;
import com.alritra.gamesdk.pay.model.ProductInfo;
import com.alritra.gamesdk.util.ResourceUtil;

public class AlriTraNewPayWaitingDialog extends AlriTraDialog {

    private static final String TAG = "AlriTraNewPayWaitingDialog";
    private View root = null;
    private ImageView ivAiHelper;

    private String title;

    private String content;

    private ImageView ivLoading;

    private TextView tvTitle;

    private TextView tvContent;

    /**
     * Set true in onCreate when the current configuration is landscape; it stays false until
     * onCreate runs.
     */
    private boolean isLandscape;
    /**
     * Title and content are only copied into the text views when getContentView runs, so changing
     * them after the view is built has no visible effect.
     */
    public AlriTraNewPayWaitingDialog(Activity activity, ProductInfo productInfo, String title, String content, int resId) {
        super(activity, resId);
        isLandscape = false;
        this.title = title;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is read before the base onCreate runs, so it is already set when that
        // setup starts.
        isLandscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        super.onCreate(savedInstanceState);

    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected View getContentView() {
        // The layout is inflated with no parent; the dialog window becomes its container once the
        // view is returned.
        root = getLayoutInflater().inflate(getLayoutId("sdk_dialog_new_pay_waiting"), null);

        ivAiHelper = root.findViewById(ResourceUtil.getId(getContext(), "sdk_image_ai_help"));
        ivLoading = root.findViewById(ResourceUtil.getId(getContext(), "iv_loading"));
        tvTitle = root.findViewById(ResourceUtil.getId(getContext(), "tv_title"));
        tvContent = root.findViewById(ResourceUtil.getId(getContext(), "tv_content"));
        // Lets a long message scroll inside the fixed-size dialog instead of being cut off.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Dismissing removes the window, which triggers onDetachedFromWindow and stops the
        // spinner.
        root.findViewById(ResourceUtil.getId(getContext(), "sdk_close"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
        tvTitle.setText(title);
        tvContent.setText(content);
        setAiHelper();
        return root;
    }

    /**
     * Picks the help icon's behaviour. A click handler registered by the SDK always wins.
     * Otherwise the icon appears only when the pay entrance is not disabled, an entrance id is
     * configured and the help service reports support.
     */
    private void setAiHelper() {
        final String finalEntranceId = SDKWrapper.getInstance().getStringData("aihelp_pay_entrance_id");
        String disablePayEntrance = SDKWrapper.getInstance().getStringData("aihelp_disable_pay_entrance");
        // Hidden first, so every path that doesn't qualify leaves the icon gone.
        ivAiHelper.setVisibility(View.GONE);
        View.OnClickListener onClickAihelpIconInSDK = AiHelpApi.getInstance().getOnClickAihelpIconInSDK();
        if (onClickAihelpIconInSDK != null) {
            ivAiHelper.setVisibility(View.VISIBLE);
            ivAiHelper.setOnClickListener(onClickAihelpIconInSDK);
            return;
        }

        // The disable flag is matched against "true" ignoring case, so "TRUE" also hides the
        // entrance; a missing entrance id hides it too.
        if(!"true".equalsIgnoreCase(disablePayEntrance) && !TextUtils.isEmpty(finalEntranceId) && AiHelpApi.getInstance().isSupportAiHelper()) {
            ivAiHelper.setVisibility(View.VISIBLE);
            ivAiHelper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the help desk at the configured pay entrance with an empty welcome
                    // message.
                    HelpShowParam helpShowParam = HelpShowParam.newBuilder().withEntranceId(finalEntranceId).withWelcomeMsg("").build();
                    AiHelpApi.getInstance().show(helpShowParam);

                }
            });
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startRotateAnim();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRotateAnim();
    }

    /**
     * Example: with a 1000 px width dimension on a 1080 px wide screen, the cap is 1080 × 0.85 =
     * 918, so the window gets 918 px. A smaller dimension is kept unchanged.
     */
    @Override
    protected void bindView() {
        int width = ResourceUtil.getDimens(getContext(), "sdk_pay_new_waiting_dialog_width");
        int height = ResourceUtil.getDimens(getContext(), "sdk_pay_new_waiting_dialog_height");


        int screenWidth = 0;
        int screenHeight = 0;
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);

        if (wm != null) {
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }

        // If the window manager is missing, both sizes stay 0 and the dimension values are used
        // without a cap.
        if (screenWidth != 0 && screenHeight != 0) {
            float maxWidth = screenWidth * 0.85F;
            if (width > maxWidth) {
                width = (int) maxWidth;
            }

            float maxHeight = screenHeight * 0.85F;
            if (height > maxHeight) {
                height = (int) maxHeight;
            }
        }

        setSize(width, height);
    }

    private void startRotateAnim() {
        if (ivLoading != null) {
            // Rotates about the image's centre through one full turn per 1000 ms and repeats
            // forever.
            RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setFillAfter(true);
            // rotate in 12 discrete steps per turn
            rotateAnimation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float v) {
                    // Rounds progress down to a multiple of 1/12. For example, v = 0.2 gives 2
                    // steps, which is 0.1667, or 60 degrees, so the icon jumps rather than turning
                    // smoothly.
                    return ((int)(v / 0.0833333333f)) * 0.0833333333f;
                }
            });
            ivLoading.setAnimation(rotateAnimation);
        }
    }

    private void stopRotateAnim() {
        if (ivLoading != null) {
            ivLoading.clearAnimation();
        }
    }
}
