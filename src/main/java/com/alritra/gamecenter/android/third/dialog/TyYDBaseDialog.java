/*
 * Provides a centred, non-cancelable base dialog with a title, a message that can hold links, and
 * cancel and confirm buttons. Callers set the texts through the setters before the dialog is
 * created. onCreate then sets up the window, and getContentView inflates the layout and bindView
 * copies the stored texts into the views. Cancel only dismisses. Confirm dismisses and then calls
 * the listener passed to the constructor.
 */
package com.alritra.gamecenter.android.third.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alritra.gamecenter.android.third.YDUIConfigManager;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.util.ResourceUtil;

public class TyYDBaseDialog extends Dialog {


    /**
     * Kept as a CharSequence so link spans survive into the text view.
     */
    protected CharSequence content;

    protected String title;

    protected String confirmText;

    protected String cancelText;

    protected View.OnClickListener onSuccClickListener;
    protected TextView tvTitle;
    protected TextView tvContent;
    protected TextView tvCancel;
    protected TextView tvConfirm;
    public TyYDBaseDialog(Context context,View.OnClickListener listener) {
        // The theme comes from the SDK's current activity, not from the context passed in.
        super(context, ResourceUtil.getStyleId(SDKWrapper.getInstance().getAct(), "sdk_dialog_style"));
        onSuccClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog can only be closed through its buttons; back and outside touches are ignored.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        Window window = getWindow();
        try {
            // Window features must be requested before content is set, which is why this runs
            // ahead of setContentView. Any exception in this block is printed and setup continues.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        } catch(Exception e) {
            e.printStackTrace();
        }
        setContentView(getContentView());
        // Width is 275 dp scaled by YDUIConfigManager and converted to pixels; height wraps the
        // content.
        setSize(ResourceUtil.dpToPx(getContext(), YDUIConfigManager.scaleDpByBucket2Int(getContext(), 275.0f)), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected View getContentView() {
        // A colour of 0 is fully transparent, so only the inflated layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View viewParent = getLayoutInflater().inflate(getLayoutId("ty_sdk_dialog_yd_login_base_ui"), null);
        bindView(viewParent);
        return viewParent;
    }

    protected int getLayoutId(String name) {
        return ResourceUtil.getLayoutId(getContext(), name);
    }

    public View findViewById(View viewParent, String idName) {
        return viewParent.findViewById(getId(idName));
    }

    protected int getId(String name) {
        return ResourceUtil.getId(getContext(), name);
    }

    /**
     * Only a SpannableString gets its links restyled. Other CharSequence types, such as a plain
     * String or a SpannedString, are stored as they are.
     */
    public void setContent(CharSequence content) {
        if (content instanceof SpannableString) {
            // Works on a copy, so the caller's string keeps its own spans.
            SpannableString spannableString = new SpannableString(content);
            int start = spannableString.length();
            final ClickableSpan[] clickableSpans = spannableString.getSpans(0, start, ClickableSpan.class);
            // restyle links: blue, no underline, same click behaviour
            for (final ClickableSpan span : clickableSpans) {
                // Each new span covers the same range with the same flags, forwards clicks to the
                // original span, and draws in blue without an underline.
                spannableString.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        span.onClick(widget);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor("#FF1677FF"));

                        ds.setUnderlineText(false);
                    }
                }, spannableString.getSpanStart(span), spannableString.getSpanEnd(span), spannableString.getSpanFlags(span));
            }

            content = spannableString;
        }
        this.content = content;
    }

    /**
     * This overload takes a String, so String arguments land here: it only stores the text for
     * bindView and does not set the window title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setNegativeText(String cancelText) {
        this.cancelText = cancelText;
    }

    /**
     * The stored texts are applied once here, so setter calls made after the view is built don't
     * update it.
     */
    protected void bindView(View viewParent) {
        tvTitle = (TextView) findViewById(viewParent, "tv_ty_sdk_yd_login_base_ui_title");
        tvContent = (TextView) findViewById(viewParent, "tv_ty_sdk_yd_login_base_ui_content");
        tvCancel = (TextView) findViewById(viewParent, "btn_ty_sdk_privacy_confirm_cancel");
        tvConfirm = (TextView) findViewById(viewParent, "btn_ty_sdk_privacy_confirm_ok");

        // A highlight colour of 0 stops tapped links from showing a coloured background.
        tvContent.setHighlightColor(0);
        // Without LinkMovementMethod the clickable spans in the content would not respond to taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvTitle.setText(title);
        tvContent.setText(content);
        tvConfirm.setText(confirmText);
        tvCancel.setText(cancelText);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener works with the
                // dialog already closed.
                dismiss();
                if(onSuccClickListener!=null){
                    onSuccClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Sizes are in pixels or ViewGroup.LayoutParams constants. The call does nothing when the
     * dialog has no window.
     */
    public void setSize(int width, int height) {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.height = height;
            attributes.width = width;
            window.setAttributes(attributes);
        }
    }

}
