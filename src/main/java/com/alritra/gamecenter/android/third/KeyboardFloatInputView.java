/*
 * Routes typing in an activity's EditText fields through a full-window panel that has its own
 * EditText. After attachToActivity, a global focus listener catches each EditText that gains
 * focus, makes it unfocusable and opens the panel with that field as the proxy; afterTextChanged
 * copies the panel's text back to the proxy. A global layout listener on the decor view of the
 * activity from SDKWrapper.getInstance().getAct() measures the gap between the root view height
 * and the visible display frame, then raises the panel by that amount. mIsShowingOrHiding, set
 * during show and hide, keeps these listeners from reacting to the panel's own changes.
 * detachFromActivity removes the panel and both listeners.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alritra.gamecenter.android.third.view.OnMultiClickListener;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKLog;

public class KeyboardFloatInputView implements TextWatcher {
    private static final String TAG = "KeyboardFloatInputView";
    private WindowManager windowManager;
    private Activity activity;
    private View floatView;
    /**
     * Records whether floatView is currently added to the window manager; show and hide branch on
     * this flag instead of querying the window.
     */
    private boolean isAdded = false;
    /**
     * Stays true from the start of show or hide until it finishes, which for a new panel is the
     * soft-input call 200 ms later; afterTextChanged and the layout listener both check it.
     */
    private boolean mIsShowingOrHiding = false;
    private EditText editText, mProxyEditText;
    private View clearView;
    private WindowManager.LayoutParams params;
    private View mFocusRoot, mLayoutRoot;
    private ViewTreeObserver.OnGlobalFocusChangeListener mFocusListener;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    public KeyboardFloatInputView(Activity activity) {
        this.activity = activity;
    }

    private void initFloatView() {
        floatView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "ty_sdk_yd_float_input_view"), null);
        editText = floatView.findViewById(ResourceUtil.getId(activity, "et_ty_sdk_yd_float_input_view_content"));
        editText.addTextChangedListener(this);
        clearView = floatView.findViewById(ResourceUtil.getId(activity, "iv_ty_sdk_login_clear_input"));
        clearView.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                editText.setText("");
            }
        });
        TextView doneTv = floatView.findViewById(ResourceUtil.getId(activity, "btn_ty_sdk_yd_float_input_view_done"));
        doneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        View bg = floatView.findViewById(ResourceUtil.getId(activity, "ty_sdk_yd_float_input_view_bg"));
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        // The panel fills the window and is translucent; with Gravity.BOTTOM, y is an offset from
        // the bottom edge, which the layout listener raises.
        params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.gravity = Gravity.BOTTOM;
        params.y = 0;
    }

    /**
     * windowManager, floatView, editText and params are all set here, so this must run before show
     * or hide.
     */
    public void attachToActivity() {
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        initFloatView();
        observeActivity(SDKWrapper.getInstance().getAct());
        observeFocus(activity);
    }

    private void observeFocus(final Activity activity) {
        final ViewTreeObserver.OnGlobalFocusChangeListener listener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(final View oldFocus, final View newFocus) {
                if (newFocus instanceof EditText) {

                    //keep the system soft keyboard from showing on focus; input goes through the float view
                    ((EditText) newFocus).setShowSoftInputOnFocus(false);

                    SDKLog.d(TAG, "oldFocus:" + oldFocus + ",newFocus:" + newFocus);
                    // Once the field is unfocusable, later taps no longer move focus to it and
                    // this listener stops firing for it, so the click listener set below is what
                    // reopens the panel.
                    newFocus.setFocusable(false);
                    newFocus.clearFocus();
                    final View.OnFocusChangeListener onFocusChangeListener = newFocus.getOnFocusChangeListener();
                    // Posting defers the work until the current focus dispatch has returned; the
                    // field's own focus listener is then told it lost focus, matching the
                    // clearFocus above.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (onFocusChangeListener != null) {
                                onFocusChangeListener.onFocusChange(newFocus, false);
                            }

                            show((EditText) newFocus);
                            // This replaces any click listener the field already had.
                            newFocus.setOnClickListener(new OnMultiClickListener() {
                                @Override
                                public void onMultiClick(View v) {
                                    SDKLog.d(TAG, "onMultiClick, v:" + v);
                                    show((EditText) newFocus);
                                }
                            });
                        }
                    });
                }
            }
        };
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(listener);
        mFocusRoot = activity.getWindow().getDecorView();
        mFocusListener = listener;
    }

    private void observeActivity(Activity activity) {
        final View rootView = activity.getWindow().getDecorView();
        final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                // With a 2000-pixel root and a 1200-pixel visible frame, heightDiff is 800, and
                // the panel is raised by 800.
                int heightDiff = rootView.getRootView().getHeight() - r.height();
                SDKLog.d(TAG, "onGlobalLayout diffHeight:" + heightDiff);
                if (!mIsShowingOrHiding) {
                    if (isAdded) {
                        params.y = heightDiff;
                        // The panel is already added, so show(null) only reapplies params and the
                        // new y takes effect without touching the proxy.
                        show(null);
                    }
                }
            }
        };

        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        mLayoutRoot = rootView;
        mLayoutListener = globalLayoutListener;
    }

    public void detachFromActivity() {
        hideImmediate();
        if (mFocusRoot != null) {
            mFocusRoot.getViewTreeObserver().removeOnGlobalFocusChangeListener(mFocusListener);
            mFocusRoot = null;
        }
        if (mLayoutRoot != null) {
            mLayoutRoot.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
            mLayoutRoot = null;
        }
        activity = null;

        windowManager = null;
    }

    public void show(EditText proxyEditText) {
        mIsShowingOrHiding = true;
        // When the panel is already added, proxyEditText is ignored and the else branch only
        // updates the layout.
        if (!isAdded) {
            try {
                if (proxyEditText != null) {
                    mProxyEditText = proxyEditText;
                    editText.setInputType(proxyEditText.getInputType());
                    editText.setHint(proxyEditText.getHint());
                    editText.setMaxEms(proxyEditText.getMaxEms());
                    editText.setFilters(proxyEditText.getFilters());
                    // This setText fires afterTextChanged, which skips the copy back because
                    // mIsShowingOrHiding is already true.
                    editText.setText(proxyEditText.getText());
                    editText.setSelection(editText.getText().length());
                    //刷新代理输入框父布局的选中状态
                    ((ViewGroup) mProxyEditText.getParent()).setSelected(true);
                }
                windowManager.addView(floatView, params);
                isAdded = true;

                if (activity != null && !activity.isFinishing()) {
                    editText.requestFocus();
                }
                SDKLog.d(TAG, "Float view ADDED.");
            } catch (WindowManager.BadTokenException | IllegalStateException e) {
                SDKLog.e(TAG, "Failed to add view: " + e.getMessage());
            }
            // The runnable is posted even if addView failed and isAdded stayed false; the flag is
            // cleared only here, so layout passes in these 200 ms do not move the panel.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    SDKLog.d(TAG, "show softInput");
                    InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    mIsShowingOrHiding = false;
                }
            }, 200);

        } else {
            windowManager.updateViewLayout(floatView, params);
            SDKLog.d(TAG, "Float view UPDATED.");
            mIsShowingOrHiding = false;
        }

    }


    public void hide() {
        mIsShowingOrHiding = true;
        if (isAdded) {
            try {
                if (mProxyEditText != null) {
                    ((ViewGroup) mProxyEditText.getParent()).setSelected(false);
                }
                SDKLog.d(TAG, "hide softInput");
                windowManager.removeView(floatView);
                isAdded = false;
                SDKLog.d(TAG, "Float view REMOVED.");
                // The keyboard is hidden through the activity's currently focused view, since
                // editText's window was just removed.
                hideKeyboard(activity);
                mProxyEditText = null;
                mIsShowingOrHiding = false;
            } catch (IllegalArgumentException ignored) {

            }
        }
    }

    /**
     * Used by detachFromActivity; unlike hide, it hides the keyboard through editText's own window
     * token before removal and leaves mProxyEditText and the proxy parent's selected state
     * unchanged.
     */
    private void hideImmediate() {
        if (isAdded && windowManager != null) {
            try {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                windowManager.removeView(floatView);
                isAdded = false;
            } catch (IllegalArgumentException ignored) {

            }
        }
    }

    public void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit in the panel is written to the proxy while one is set, except during show or
        // hide.
        if (mProxyEditText != null && !mIsShowingOrHiding) {
            mProxyEditText.setText(s);
            SDKLog.d(TAG, "afterTextChanged, length:" + s.length() + ", proxyLength:" + mProxyEditText.getText().length());
        }
    }
}
