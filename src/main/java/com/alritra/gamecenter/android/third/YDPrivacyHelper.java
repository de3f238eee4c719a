/*
 * Supplies the link settings for the one-tap page's protocol lines from ThirdSDKManager strings.
 * The two main links fall back to fixed defaults when the setting is null or empty.
 */
package com.alritra.gamecenter.android.third;

import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;

public class YDPrivacyHelper {

    public static String getPrivacyLink() {
        String link = ThirdSDKManager.getString("yidun_privacy_link");
        if (TextUtils.isEmpty(link)) {
            link = "https://docs.example/agreement/newPrivacy.html";
        }
        return link;
    }

    public static String getProtocol() {
        String protocol = ThirdSDKManager.getString("yidun_protocol_link");
        if (TextUtils.isEmpty(protocol)) {
            protocol = "https://docs.example/agreement/Terms_of_Service.html";
        }
        return protocol;
    }

    /**
     * No default here; applyChildrenProtocolLink skips the third entry when this text or the link
     * is empty.
     */
    public static String getChildrenProtocolText() {
        return ThirdSDKManager.getString("yidun_children_protocol_text");
    }

    public static String getChildrenProtocolLink() {
        return ThirdSDKManager.getString("yidun_children_protocol_link");
    }

}
