/*
 * Base activity for SDK screens. It resolves views, strings and layouts by resource name through
 * ResourceUtil and sends clicks through a debounced observable. onCreate runs setup in a fixed
 * order and registers the screen in ActivityStack. onResume takes any saved top data from
 * SDKWrapper and clears it. The back path and onDestroy both deregister the screen, and onDestroy
 * also unsubscribes every stored click subscription. Subclasses supply init, setupComponent and
 * freeComponent.
 */
package com.alritra.gamesdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.AlriTraComboDefender;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Base for SDK screens. It fixes the lifecycle order, routes clicks through AlriTraComboDefender and
 * tracks itself in ActivityStack. It reports a login cancel when the last screen of the task is
 * backed out of.
 */
public abstract class AlriTraBaseActivity extends Activity implements View.OnClickListener {
    private static final String KEY_FRAGMENT_DATA = "fragmentData";
    private TextView title;
    private LinearLayout back;
    private Dialog loading;
    /**
     * Subscriptions collected by autoUnSubscribe; onDestroy unsubscribes each one so click streams
     * do not outlive the screen.
     */
    private ArrayList<Subscription> subscriptionsList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // The no-title feature must be requested before setContentView, because Android rejects a
        // window feature request once content is set; that is why the fullscreen step comes first.
        if (isFullScreen()) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(getContentLayoutId());
        // setupComponent runs before init, so components are built by the time init reads
        // savedInstanceState. ActivityStack registration comes last, so a screen that throws
        // during setup is never tracked.
        setupComponent();
        init(savedInstanceState);
        ActivityStack.getInstance().onActCreate(this);

    }

    public void autoUnSubscribe(Subscription subscription) {
        this.subscriptionsList.add(subscription);
    }

    public void initTitle() {
        initTitle(true);
    }

    /**
     * Expects the content layout to contain views named "title" and "back". The back view is only
     * made clickable when it is shown.
     */
    public void initTitle(boolean isShowBack) {
        title = (TextView) findViewById("title");
        back = (LinearLayout) findViewById("back");
        if (isShowBack) {
            bindViewClick(back);
            back.setVisibility(View.VISIBLE);
        } else {
            back.setVisibility(View.GONE);
        }
    }

    public TextView getTitleView() {
        return title;
    }

    /**
     * 给textView添加下划线
     */
    protected void drawUnderLine(TextView tvitem, String str) {
        SpannableString href = new SpannableString(str);
        UnderlineSpan un = new UnderlineSpan();
        href.setSpan(un, 0, href.length(), 0);
        tvitem.setText(href);
    }

    public void setTitleText(String content) {
        if (null != content && null != title) {
            title.setText(content);
        }
    }

    /**
     * Routes the view's clicks through AlriTraComboDefender with a 500 ms interval, then to onClick.
     * The subscription is stored so onDestroy unsubscribes it.
     */
    public void bindViewClick(View view) {
        autoUnSubscribe(new AlriTraComboDefender.Builder()
                .maxIntervalMillis(500L)
                .defend(view)
                .start()
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<View>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (null != e && !TextUtils.isEmpty(e.getMessage())) {
                            SDKLog.e(e.getMessage(), e);
                        }
                    }

                    @Override
                    public void onNext(View view) {
                        if (null != view) {
                            onClick(view);
                        }
                    }
                }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hands subclasses the data stored in SDKWrapper, then clears it with an empty key and a
        // null bundle so it is used only once.
        onRestoreTopData(SDKWrapper.getInstance().getTopData());
        SDKWrapper.getInstance().setTopAct("", null);
        SDKLog.i("clear saved data");
    }

    /**
     * Builds the bundle that subclasses fill through onTopDataSaved.
     */
    private Bundle getDataNeedSave() {
        SDKLog.i("getDataNeedSave");
        Bundle data = new Bundle();
        onTopDataSaved(data);
        return data;
    }

    /**
     * data size is 0 when first enter, otherwise is data from the last activity on stack
     */
    protected void onRestoreTopData(Bundle savedData) {
        SDKLog.i("onRestoreTopData  savedData.size() == " + (savedData == null ? 0 : savedData.size()));
    }

    /**
     * save data that need when restore activity on stack.
     */
    protected void onTopDataSaved(Bundle outData) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public View findViewById(String name) {
        return findViewById(getId(name));
    }

    public int getId(String name) {
        return ResourceUtil.getId(getApplicationContext(), name);
    }

    public String getString(String name) {
        return getString(getStringId(name));
    }

    public int getStringId(String stringName) {
        return ResourceUtil.getStringId(getApplicationContext(), stringName);
    }

    public int getLayoutId(String layoutName) {
        return ResourceUtil.getLayoutId(getApplicationContext(), layoutName);
    }

    /**
     * @return 子类的content view
     */
    public int getContentLayoutId() {
        return getLayoutId("activity_base");
    }

    /**
     * 显示loading
     */
    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(String hint) {
        // Each call replaces the stored dialog reference, so closeLoading only dismisses the most
        // recent dialog.
        loading = DialogFactory.loading(this, hint);
    }

    public void closeLoading() {
        // Does nothing when no loading dialog was shown, and skips the dismiss once the activity
        // is finishing.
        if (loading != null && loading.isShowing() && !isFinishing()) {
            loading.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // The id is looked up by name on each click; it matches the "back" view bound in
        // initTitle.
        if (view.getId() == getId("back")) {
            onBackPressed();
        }
    }

    /**
     * 子类初始化方法
     */
    protected abstract void init(Bundle savedInstanceState);

    /**
     * 是否全屏显示
     */
    protected boolean isFullScreen() {
        return true;
    }

    /**
     * 构建组件
     */
    protected abstract void setupComponent();

    /**
     * 释放组件
     */
    protected abstract void freeComponent();

    @Override
    public void onBackPressed() {
        holdBackPressedEvent();
    }

    /**
     * Deregisters this screen first, so isEmpty sees only the remaining screens of the task.
     */
    public void holdBackPressedEvent() {
        ActivityStack.getInstance().onActFinish(this);
        if (ActivityStack.getInstance().isEmpty(this)) {
            SDKLog.i("last activity onBackPressed");
            String singleLoginString = SDKWrapper.getInstance().getStringData("single_login");
            // single is true only when the stored value parses as "true", ignoring case; anything
            // else, including a missing value, gives false.
            boolean single = !TextUtils.isEmpty(singleLoginString) && Boolean.parseBoolean(singleLoginString);
            // Reports a cancel with code 5 when no uid is stored, or when the uid is "0" and
            // single login is off. Example: uid "0" with single_login "true" reports nothing; uid
            // "0" with single_login missing reports the cancel.
            if (TextUtils.isEmpty(SDKWrapper.getInstance().getUid())
                    || (SDKWrapper.getInstance().getUid().equals("0") && !single)) {
                LoginManager.getInstance().loginFailed(5,
                        ThirdSDKManager.getString("ty_sdk_login_cancel"));
            }
        }

        // The normal back handling still runs after the check, so the screen closes either way.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        this.freeComponent();
        // Removing again is harmless if the back path already removed this screen, because
        // onActFinish checks contains first.
        ActivityStack.getInstance().onActFinish(this);
        if (!subscriptionsList.isEmpty()) {
            for (Subscription sub : subscriptionsList) {
                sub.unsubscribe();
            }
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
