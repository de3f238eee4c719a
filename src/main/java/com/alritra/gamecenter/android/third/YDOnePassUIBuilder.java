/*
 * Builds the quick-login library's UnifyUiConfig for a dialog-style one-tap number page. Sizes
 * pass through YDUIConfigManager.scaleDpByBucket2Int, and page events (masked number shown,
 * clicks, resume, final destroy) are forwarded to a caller-supplied UIListener. The custom back,
 * close and other-ways views are made while building. The login button is found later, in the
 * masked-number callback. All four are kept as weak references in instance fields. That callback
 * also registers with DevLastLoginTypeManager, so a last-login type reported later can put a tip
 * on either the login button or the other-ways text.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.ActivityLifecycleCallbacks;
import com.netease.nis.quicklogin.listener.ClickEventListener;
import com.netease.nis.quicklogin.listener.LoginListener;
import com.netease.nis.quicklogin.listener.MaskNumberListener;
import com.netease.nis.quicklogin.utils.LoginUiHelper;
import com.alritra.gamecenter.android.third.dialog.TySdkPrivacyConfirmDialog;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKLog;

import java.lang.ref.WeakReference;

public class YDOnePassUIBuilder {

    /**
     * Dialog size in dp before bucket scaling; DIALOG_HEIGHT is also the expected height that
     * fixYDOffsetYBug measures the real container against.
     */
    public static final int DIALOG_WIDTH = 298;
    public static final int DIALOG_HEIGHT = 258;

    private static final String TAG = "YDOnePassUIBuilder";
    /**
     * These are held weakly, so the fields do not keep the page's views reachable; get() can
     * return null once a view is gone, which applyLastLoginTip checks before using either view.
     */
    private WeakReference<Button> mLoginButton;
    private WeakReference<TextView> mOtherLoginView;
    private WeakReference<ImageView> mBackView;
    /**
     * Created on the first registerLastLoginTip call and reused, so later masked-number callbacks
     * register the same object with DevLastLoginTypeManager.
     */
    private DevLastLoginTypeManager.IShowLastLoginTipAble mTipAble;

    /**
     * Colors come from YDUIConfigManager's game config and drawables are looked up by name in the
     * activity's package. Color.parseColor throws IllegalArgumentException if a configured color
     * string cannot be parsed.
     */
    public UnifyUiConfig build(final Activity context, final UIListener listener) {
        Resources res = context.getResources();

        // One-element arrays serve as holders that the anonymous listeners below can both write
        // and read; they stay null until onGetMaskNumber fills them.
        final TextView[] ydAcceptTextView = new TextView[1];
        final Button[] ydLoginButton = new Button[1];

        //登录按钮样式
        Drawable dynamicDrawable =
                YDCreateStateListDrawableUtil.create(context,
                        "yidun_login_btn_normal",
                        YDUIConfigManager.getInstance().getGameConfig().yiDunPage.loginBtn.enableBackgroundColor,
                        YDUIConfigManager.getInstance().getGameConfig().yiDunPage.loginBtn.enableBackgroundColor,
                        null);
        //弹窗背景
        Drawable background = res.getDrawable(getDrawableResource(context, "yiudn_auth_dialog_bg"));
        // Checkbox images for the privacy line; the initial checked state comes from YDRBStatus
        // further down.
        Drawable unCheckedImageDrawable = res.getDrawable(getDrawableResource(context, "ty_sdk_yidun_big_unchecked_icon"));
        Drawable checkedImageDrawable = res.getDrawable(getDrawableResource(context, "ty_sdk_yidun_big_checked_icon"));

        // Both links fall back to YDPrivacyHelper's defaults when no setting is present.
        String privacy = YDPrivacyHelper.getPrivacyLink();
        String protocol = YDPrivacyHelper.getProtocol();

        UnifyUiConfig.Builder builder = new UnifyUiConfig.Builder();
        // The children's protocol, when configured, becomes the third protocol entry before the
        // rest of the chain is applied.
        builder = applyChildrenProtocolLink(builder);
        UnifyUiConfig.Builder uiBuilder = builder
                //设置开启弹窗样式
                .setDialogMode(true,
                        YDUIConfigManager.scaleDpByBucket2Int(context, DIALOG_WIDTH),
                        YDUIConfigManager.scaleDpByBucket2Int(context, DIALOG_HEIGHT),
                        0, 0, false
                )
                //弹窗背景
                .setBackgroundImageDrawable(background)
                //关闭加载小圈圈
                .setLoadingVisible(false)
                //隐藏号码认证页默认导航栏
                .setHideNavigation(true)
                //Logo
                .setLogoIconDrawable(context.getDrawable(getDrawableResource(context, "ty_sdk_default_logo")))
                .setLogoWidth(YDUIConfigManager.scaleDpByBucket2Int(context, 112))
                .setLogoHeight(YDUIConfigManager.scaleDpByBucket2Int(context, 24))
                .setLogoTopYOffset(YDUIConfigManager.scaleDpByBucket2Int(context, 12))
                //设置号码栏样式
                .setMaskNumberColor(Color.parseColor("#FF444444"))
                .setMaskNumberTopYOffset(YDUIConfigManager.scaleDpByBucket2Int(context, 64))
                .setMaskNumberDpSize(YDUIConfigManager.scaleDpByBucket2Int(context, 22))
                .setMaskNumberListener(new MaskNumberListener() {
                    @Override
                    public void onGetMaskNumber(TextView tvMaskNumber, String strMaskNumber) {
                        YDRBStatus.getInstance().setFinishYDUIByManual(false);
                        YDLoginGAReport.getInstance().reportYDLoginActShow("yidun");
                        tvMaskNumber.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        tvMaskNumber.setIncludeFontPadding(false);
                        ViewGroup container = null;
                        try {
                            // The container is taken as two parents above the number view. A null
                            // parent or a failed cast throws inside the try, which leaves
                            // container null so the lookups below are skipped.
                            container = (ViewGroup) tvMaskNumber.getParent().getParent();
                            Button btnLogin = container.findViewById(ResourceUtil.getId(tvMaskNumber.getContext(), "yd_btn_oauth"));
                            btnLogin.setIncludeFontPadding(false);
                            btnLogin.getPaint().setFakeBoldText(true);
                            // Reached only if the login button was found and styled; a null button
                            // throws before this line and no offset correction is scheduled.
                            fixYDOffsetYBug(container);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The lookups are repeated in their own try blocks, so a failure in the
                        // styling block above does not stop these holders from being filled when
                        // container was set.
                        if (container != null) {
                            try {
                                ydAcceptTextView[0] = container.findViewById(ResourceUtil.getId(tvMaskNumber.getContext(), "yd_tv_privacy"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        if (container != null) {
                            try {
                                ydLoginButton[0] = container.findViewById(ResourceUtil.getId(tvMaskNumber.getContext(), "yd_btn_oauth"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The listener is told about the number before the back icon and
                        // last-login tip are updated.
                        listener.onGetMaskNumber(tvMaskNumber, strMaskNumber);
                        // Back icon visibility is recomputed on every masked-number callback from
                        // YDOnePassController.shouldShowBackIcon.
                        if (null != mBackView && null != mBackView.get()) {
                            mBackView.get().setVisibility(YDOnePassController.shouldShowBackIcon() ?
                                    View.VISIBLE : View.GONE);
                        }
                        //登录按钮
                        if (ydLoginButton[0] != null) {
                            // The stored reference is replaced only when a button was found, so a
                            // failed lookup keeps the earlier one.
                            mLoginButton = new WeakReference<>(ydLoginButton[0]);
                        }
                        // Registration happens after mLoginButton is set, so a tip delivered from
                        // here on has the current button to work with.
                        registerLastLoginTip(context);
                    }
                })
                //slogan样式
                .setSloganDpSize(YDUIConfigManager.scaleDpByBucket2Int(context, 10))
                .setSloganColor(Color.parseColor("#FF999999"))
                .setSloganTopYOffset(YDUIConfigManager.scaleDpByBucket2Int(context, 96))
                //登录按钮样式
                .setLoginBtnText("本机号码登录")
                .setLoginBtnTextColor(Color.parseColor(YDUIConfigManager.getInstance().getGameConfig().yiDunPage.loginBtn.enableTextColor))
                .setLoginBtnWidth(YDUIConfigManager.scaleDpByBucket2Int(context, 270))
                .setLoginBtnHeight(YDUIConfigManager.scaleDpByBucket2Int(context, 32))
                .setLoginBtnTextDpSize(YDUIConfigManager.scaleDpByBucket2Int(context, 15))
                .setLoginBtnTopYOffset(YDUIConfigManager.scaleDpByBucket2Int(context, 132))
                .setLoginBtnBackgroundDrawable(dynamicDrawable)
                //隐私栏样式
                .setPrivacyTextStart("我已阅读并同意")
                .setPrivacyTextEnd("")
                .setProtocolText("《用户协议》")
                .setProtocolLink(protocol)
                .setProtocol2Text("《隐私政策》")
                .setProtocol2Link(privacy)
                .setHidePrivacyCheckBox(false)
                .setPrivacyMarginLeft(0)
                .setPrivacyMarginRight(YDUIConfigManager.scaleDpByBucket2Int(context, 13))
                .setPrivacyTextColor(Color.parseColor("#FF444444"))
                .setPrivacyProtocolColor(Color.parseColor("#FF1677FF"))
                .setPrivacyState(YDRBStatus.getInstance().isYDCheckBoxStatus())
                .setPrivacyDpSize(YDUIConfigManager.scaleDpByBucket2Int(context, 10))
                .setProtocolConnect("、")
                .setPrivacyTextGravityCenter(false)
                .setCheckBoxGravity(Gravity.TOP)
                .setPrivacyLineSpacing(1, 0)
                .setCheckedImageDrawable(checkedImageDrawable)
                .setUnCheckedImageDrawable(unCheckedImageDrawable)
                .setPrivacyCheckBoxWidth(YDUIConfigManager.scaleDpByBucket2Int(context, 27))
                .setPrivacyCheckBoxHeight(YDUIConfigManager.scaleDpByBucket2Int(context, 29))
                .setPrivacyTextMarginLeft(YDUIConfigManager.scaleDpByBucket2Int(context, -1))
                .setPrivacyBottomYOffset(YDUIConfigManager.scaleDpByBucket2Int(context, 6))
                //自定义其他登录按钮
                .addCustomView(
                        buildLoginByOtherWaysView(context, this),
                        "tv_others_login",
                        0,
                        new LoginUiHelper.CustomViewListener() {
                            // The other-ways text forwards its click to onClickLoginWithOtherWay.
                            @Override
                            public void onClick(Context context, Activity activity, View mainView) {
                                listener.onClickLoginWithOtherWay();
                            }
                        }
                );

        // The back and close icons are added as custom views with their own tags, and their clicks
        // go to onClickBackIcon and onClickCloseIcon.
        return uiBuilder
                .addCustomView(
                        buildBackView(context),
                        "iv_my_back",
                        2,
                        new LoginUiHelper.CustomViewListener() {
                            @Override
                            public void onClick(Context context, Activity activity, View mainView) {
                                listener.onClickBackIcon();
                            }
                        })
                .addCustomView(
                        buildCloseView(context),
                        "iv_my_close",
                        2,
                        new LoginUiHelper.CustomViewListener() {
                            @Override
                            public void onClick(Context context, Activity activity, View mainView) {
                                listener.onClickCloseIcon();
                            }
                        }
                )
                .setClickEventListener(new ClickEventListener() {
                    @Override
                    public void onClick(int clickEvent, int state) {
                        // 4: 登录按钮, 2: 隐私勾选框; state 为 1 表示已勾选
                        if (clickEvent == 4) {
                            listener.onClickLoginBtn(state == 1);
                        } else if (clickEvent == 2) {
                            listener.onClickYDCheckBox(state == 1);
                        }
                    }
                })
                .setActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

                    // 已创建的授权页数量, 全部销毁后才通知
                    private int createAty = 0;

                    @Override
                    public void onCreate(Activity activity) {
                        createAty++;
                    }

                    @Override
                    public void onStart(Activity activity) {
                    }

                    @Override
                    public void onResume(Activity activity) {
                        listener.onResume(activity);
                    }

                    @Override
                    public void onPause(Activity activity) {
                    }

                    @Override
                    public void onStop(Activity activity) {
                    }

                    @Override
                    public void onDestroy(Activity activity) {
                        // For example, if two pages were created the count is 2; the first destroy
                        // drops it to 1 and sends nothing, and the second drops it to 0 and calls
                        // onDestroyYDUI once.
                        createAty--;
                        if (createAty == 0) {
                            listener.onDestroyYDUI(activity);
                        }
                    }
                })
                .setLoginListener(new LoginListener() {
                    @Override
                    public boolean onDisagreePrivacy(TextView textView, Button loginBtn) {
                        // The dialog shows the current privacy line text; if the user accepts
                        // there, the stored login button is clicked again. The method returns true
                        // after showing the dialog.
                        showPrivacyAgreementConfirmDialog(textView.getContext(), textView.getText(), listener, ydLoginButton);
                        return true;
                    }
                })
                .build(context);
    }

    // 按实际高度与期望弹窗高度之差修正顶部偏移
    private static void fixYDOffsetYBug(final ViewGroup viewGroup) {
        // Posting defers the height read to a later turn of the UI thread's queue, after the
        // container has been laid out and getHeight() reports its real size.
        viewGroup.post(new Runnable() {
            @Override
            public void run() {
                int realHeight = viewGroup.getHeight();
                // DIALOG_HEIGHT, bucket-scaled and then converted to pixels so it compares with
                // getHeight().
                int exceptHeight = dip2px(viewGroup.getContext(), YDUIConfigManager.scaleDpByBucket2Int(viewGroup.getContext(), DIALOG_HEIGHT));
                ViewGroup.LayoutParams lp = viewGroup.getLayoutParams();
                SDKLog.d(TAG, "fixYDOffsetYBug, height:" + realHeight + ", exceptHeight:" + exceptHeight + ", params:" + lp);
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams ml = (ViewGroup.MarginLayoutParams) lp;
                    // If the expected height comes to 516 px and the container measures 600 px,
                    // the top margin becomes 84 px. A container shorter than expected gives a
                    // negative margin.
                    ml.topMargin = realHeight - exceptHeight;
                }
                // Applied even when the params are not margin params, which still requests a new
                // layout.
                viewGroup.setLayoutParams(lp);
            }
        });

    }

    /**
     * Returns the same builder it was given. It is left unchanged when either the text or the link
     * is null or empty. Otherwise the text is wrapped in 《》 marks to match the first two protocol
     * labels.
     */
    public UnifyUiConfig.Builder applyChildrenProtocolLink(UnifyUiConfig.Builder builder) {
        String childrenProtocolText = YDPrivacyHelper.getChildrenProtocolText();
        String childrenProtocolLink = YDPrivacyHelper.getChildrenProtocolLink();

        if (TextUtils.isEmpty(childrenProtocolText) || TextUtils.isEmpty(childrenProtocolLink)) {
            return builder;
        }
        builder.setProtocol3Text("《" + childrenProtocolText + "》")
                .setProtocol3Link(childrenProtocolLink);
        return builder;
    }

    /**
     * scheme is the privacy line text and becomes the dialog content; accepting reports
     * onClickAcceptPrivacyInDialog before re-clicking the login button.
     */
    private void showPrivacyAgreementConfirmDialog(Context context, CharSequence scheme, final UIListener listener, final Button[] ydLoginButton) {
        TySdkPrivacyConfirmDialog dlg = new TySdkPrivacyConfirmDialog(context,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onClickAcceptPrivacyInDialog();
                        // The holder is null if onGetMaskNumber never found the button; accepting
                        // then only notifies the listener.
                        if (ydLoginButton[0] != null) {
                            ydLoginButton[0].performClick();
                        }
                    }
                }
        );
        dlg.setContent(scheme);
        dlg.show();
    }

    /**
     * Makes a 37 dp bucket-scaled square, converted to pixels and pinned top-left. It is stored in
     * mBackView so onGetMaskNumber can switch its visibility.
     */
    private ImageView buildBackView(Activity context) {
        ImageView backView = new ImageView(context);
        backView.setImageDrawable(context.getResources().getDrawable(getDrawableResource(context, "ty_sdk_back_arrow")));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                dip2px(context, YDUIConfigManager.scaleDpByBucket2Int(context, 37)),
                dip2px(context, YDUIConfigManager.scaleDpByBucket2Int(context, 37)));
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        backView.setLayoutParams(lp);
        backView.setVisibility(View.VISIBLE);
        mBackView = new WeakReference<>(backView);
        return backView;
    }

    /**
     * Same size as the back icon but pinned top-right; no reference is kept because nothing
     * changes it later.
     */
    private ImageView buildCloseView(Activity context) {
        ImageView closeView = new ImageView(context);
        closeView.setImageDrawable(context.getResources().getDrawable(getDrawableResource(context, "ty_sdk_login_close")));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                dip2px(context, YDUIConfigManager.scaleDpByBucket2Int(context, 37)),
                dip2px(context, YDUIConfigManager.scaleDpByBucket2Int(context, 37)));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        closeView.setLayoutParams(lp);
        return closeView;
    }

    /**
     * Static, so it receives the builder explicitly to record mOtherLoginView on it.
     */
    private static TextView buildLoginByOtherWaysView(Activity context, YDOnePassUIBuilder builder) {
        TextView loginByOtherWays = new TextView(context);
        builder.mOtherLoginView = new WeakReference<>(loginByOtherWays);
        loginByOtherWays.setText("其他方式登录");
        loginByOtherWays.setTextColor(Color.parseColor(YDUIConfigManager.getInstance().getGameConfig().yiDunPage.otherLoginBtn.enableTextColor));
        // The text size is bucket-scaled but given in dip units directly, unlike the margin below,
        // which is converted to pixels.
        loginByOtherWays.setTextSize(TypedValue.COMPLEX_UNIT_DIP, YDUIConfigManager.scaleDpByBucket2Int(context, 12));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        loginByOtherWays.getPaint().setFakeBoldText(true);
        // Places the text 182 dp (bucket-scaled, then in pixels) below the container top, under
        // the 132 dp login button offset.
        lp.topMargin = dip2px(context, YDUIConfigManager.scaleDpByBucket2Int(context, 182));
        loginByOtherWays.setLayoutParams(lp);
        // Uses the float scaleDpByBucket and ResourceUtil.dpToPx. The padding is applied left,
        // right and bottom but not top, so the text keeps its 182 dp position.
        int halfPadding = ResourceUtil.dpToPx(context, YDUIConfigManager.scaleDpByBucket(context, 9));
        loginByOtherWays.setPadding(halfPadding, 0, halfPadding, halfPadding);
        return loginByOtherWays;
    }

    private void registerLastLoginTip(final Context context) {
        if (null == mTipAble) {
            mTipAble = new DevLastLoginTypeManager.IShowLastLoginTipAble() {
                @Override
                public void showLastLoginTip(String lastSuccessLoginType) {
                    applyLastLoginTip(context, lastSuccessLoginType);
                }
            };
        }
        DevLastLoginTypeManager.getInstance().registerShowLoginTipAble(mTipAble);
    }

    /**
     * Both tips are cleared first, so at most one shows and an empty tag just clears them. A tag
     * mapping to "yidunlogin" marks the login button; any other way the YiDunLogin class supports
     * marks the other-ways text with a 3.5f offset.
     */
    private void applyLastLoginTip(Context context, String mLoginTag) {
        Button loginButton = null;
        if (null != mLoginButton) loginButton = mLoginButton.get();
        TextView otherLoginView = null;
        if (null != mOtherLoginView) otherLoginView = mOtherLoginView.get();
        LastLoginTipUiHelper.removeTipFromView(loginButton);
        LastLoginTipUiHelper.removeTipFromView(otherLoginView);
        if (!TextUtils.isEmpty(mLoginTag)) {
            String loginWay = DevLastLoginTypeMapper.toLoginWay(mLoginTag);
            if (!TextUtils.isEmpty(loginWay)) {
                if ("yidunlogin".equals(loginWay)) {
                    if (null != loginButton) {
                        LastLoginTipUiHelper.showTipOnButton(loginButton, context);
                    }
                } else {
                    if (null != otherLoginView && YiDunLogin.isLoginWaySupported(loginWay)) {
                        LastLoginTipUiHelper.showTipAboveCentered(otherLoginView, context, 3.5f);
                    }
                }
            }
        }
    }

    /**
     * Package-private callbacks that build forwards the page's events to; checked flags arrive
     * already converted from the library's state codes.
     */
    interface UIListener {
        void onGetMaskNumber(TextView tvMaskNumber, String strMaskNumber);

        void onResume(Activity activity);

        void onDestroyYDUI(Activity activity);

        void onClickAcceptPrivacyInDialog();

        void onClickBackIcon();

        void onClickCloseIcon();

        void onClickLoginBtn(boolean checked);

        void onClickYDCheckBox(boolean checked);

        void onClickLoginWithOtherWay();
    }

    /**
     * Delegates to Utils.dip2px; callers here pass values already bucket-scaled in dp.
     */
    public static int dip2px(Context context, float dpValue) {
        return Utils.dip2px(context, dpValue);
    }

    /**
     * getIdentifier returns 0 when no drawable of that name exists in the package.
     */
    private int getDrawableResource(Context context, String drawableName) {
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }
}
