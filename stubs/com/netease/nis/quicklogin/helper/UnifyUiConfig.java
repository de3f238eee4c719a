/*
 * Stand-in for the YiDun QuickLogin SDK (not served): the auth page's settings. The builder keeps
 * each value under its name; the stand-in's page (QuickLogin) uses the number, login button,
 * privacy text, listeners and custom views, the layout values have nothing to lay out.
 */
package com.netease.nis.quicklogin.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.netease.nis.quicklogin.listener.ActivityLifecycleCallbacks;
import com.netease.nis.quicklogin.listener.ClickEventListener;
import com.netease.nis.quicklogin.listener.LoginListener;
import com.netease.nis.quicklogin.listener.MaskNumberListener;
import com.netease.nis.quicklogin.utils.LoginUiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings are kept in a name-to-value map that QuickLogin reads by key, so a key spelt
 * differently on either side reads as null. build copies the builder's map and custom-view list,
 * so later builder calls don't change a config already built.
 */
public class UnifyUiConfig {

    /** A view the app adds to the page, with its click listener. */
    public static class CustomView {
        public final View view;
        public final String id;
        public final LoginUiHelper.CustomViewListener listener;

        CustomView(View view, String id, LoginUiHelper.CustomViewListener listener) {
            this.view = view;
            this.id = id;
            this.listener = listener;
        }
    }

    private final Map<String, Object> values;
    private final List<CustomView> customViews;
    private final Context context;

    private UnifyUiConfig(Builder builder, Context context) {
        this.values = new HashMap<>(builder.values);
        this.customViews = new ArrayList<>(builder.customViews);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public List<CustomView> getCustomViews() {
        return customViews;
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();
        private final List<CustomView> customViews = new ArrayList<>();

        private Builder set(String name, Object value) {
            values.put(name, value);
            return this;
        }

        /**
         * Only the flag is kept; the size, offsets and bottom placement are dropped, though the
         * SDK uses them to place the dialog.
         */
        public Builder setDialogMode(boolean dialogMode, int width, int height, int x, int y, boolean bottom) {
            return set("dialogMode", dialogMode);
        }

        public Builder setBackgroundImageDrawable(Drawable drawable) { return set("background", drawable); }

        public Builder setLoadingVisible(boolean visible) { return set("loadingVisible", visible); }

        public Builder setHideNavigation(boolean hide) { return set("hideNavigation", hide); }

        public Builder setLogoIconDrawable(Drawable drawable) { return set("logo", drawable); }

        public Builder setLogoWidth(int width) { return set("logoWidth", width); }

        public Builder setLogoHeight(int height) { return set("logoHeight", height); }

        public Builder setLogoTopYOffset(int offset) { return set("logoTop", offset); }

        public Builder setMaskNumberColor(int color) { return set("maskNumberColor", color); }

        public Builder setMaskNumberTopYOffset(int offset) { return set("maskNumberTop", offset); }

        public Builder setMaskNumberDpSize(int size) { return set("maskNumberSize", size); }

        public Builder setMaskNumberListener(MaskNumberListener listener) { return set("maskNumberListener", listener); }

        public Builder setSloganDpSize(int size) { return set("sloganSize", size); }

        public Builder setSloganColor(int color) { return set("sloganColor", color); }

        public Builder setSloganTopYOffset(int offset) { return set("sloganTop", offset); }

        public Builder setLoginBtnText(String text) { return set("loginBtnText", text); }

        public Builder setLoginBtnTextColor(int color) { return set("loginBtnTextColor", color); }

        public Builder setLoginBtnWidth(int width) { return set("loginBtnWidth", width); }

        public Builder setLoginBtnHeight(int height) { return set("loginBtnHeight", height); }

        public Builder setLoginBtnTextDpSize(int size) { return set("loginBtnTextSize", size); }

        public Builder setLoginBtnTopYOffset(int offset) { return set("loginBtnTop", offset); }

        public Builder setLoginBtnBackgroundDrawable(Drawable drawable) { return set("loginBtnBackground", drawable); }

        public Builder setPrivacyTextStart(String text) { return set("privacyTextStart", text); }

        public Builder setPrivacyTextEnd(String text) { return set("privacyTextEnd", text); }

        public Builder setProtocolText(String text) { return set("protocolText", text); }

        public Builder setProtocolLink(String link) { return set("protocolLink", link); }

        public Builder setProtocol2Text(String text) { return set("protocol2Text", text); }

        public Builder setProtocol2Link(String link) { return set("protocol2Link", link); }

        public Builder setProtocol3Text(String text) { return set("protocol3Text", text); }

        public Builder setProtocol3Link(String link) { return set("protocol3Link", link); }

        public Builder setHidePrivacyCheckBox(boolean hide) { return set("hidePrivacyCheckBox", hide); }

        public Builder setPrivacyMarginLeft(int margin) { return set("privacyMarginLeft", margin); }

        public Builder setPrivacyMarginRight(int margin) { return set("privacyMarginRight", margin); }

        public Builder setPrivacyTextColor(int color) { return set("privacyTextColor", color); }

        public Builder setPrivacyProtocolColor(int color) { return set("privacyProtocolColor", color); }

        public Builder setPrivacyState(boolean checked) { return set("privacyState", checked); }

        public Builder setPrivacyDpSize(int size) { return set("privacySize", size); }

        public Builder setProtocolConnect(String connect) { return set("protocolConnect", connect); }

        public Builder setPrivacyTextGravityCenter(boolean center) { return set("privacyCenter", center); }

        public Builder setCheckBoxGravity(int gravity) { return set("checkBoxGravity", gravity); }

        /**
         * Only the added spacing is kept; the multiplier is dropped.
         */
        public Builder setPrivacyLineSpacing(float add, float mult) { return set("privacyLineSpacing", add); }

        public Builder setCheckedImageDrawable(Drawable drawable) { return set("checkedImage", drawable); }

        public Builder setUnCheckedImageDrawable(Drawable drawable) { return set("uncheckedImage", drawable); }

        public Builder setPrivacyCheckBoxWidth(int width) { return set("checkBoxWidth", width); }

        public Builder setPrivacyCheckBoxHeight(int height) { return set("checkBoxHeight", height); }

        public Builder setPrivacyTextMarginLeft(int margin) { return set("privacyTextMarginLeft", margin); }

        public Builder setPrivacyBottomYOffset(int offset) { return set("privacyBottom", offset); }

        /**
         * The type argument is dropped; QuickLogin adds each view after the privacy text, whatever
         * its type.
         */
        public Builder addCustomView(View view, String id, int type, LoginUiHelper.CustomViewListener listener) {
            customViews.add(new CustomView(view, id, listener));
            return this;
        }

        public Builder setClickEventListener(ClickEventListener listener) { return set("clickEventListener", listener); }

        public Builder setActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks) { return set("lifecycle", callbacks); }

        public Builder setLoginListener(LoginListener listener) { return set("loginListener", listener); }

        public UnifyUiConfig build(Context context) {
            return new UnifyUiConfig(this, context);
        }
    }
}
