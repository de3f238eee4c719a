/*
 * Holds one saved login account: its ids, token, phone, login count and time, and how it logged
 * in. It can also produce the name shown for it. The login type decides whether that name comes
 * from the third-party nickname, a fixed label, the masked phone number or the user id.
 */
package com.alritra.gamecenter.android.third;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class LoginRecordEntity implements Serializable {
    //用户id
    public String userId;
    //第三方昵称
    public String snsName;
    public String token;
    //登录次数
    public long loginTimes;
    //手机号
    public String mobile;
    //上次登录时间
    public long lastLoginTime;
    //登录方式 登录类型 phoneAndcode-手机短信,phoneAndpassword-手机密码,weixin-微信,tyGuest-游客
    public String loginType;
    @Expose
    public boolean frequentTag;

    /**
     * The string values loginType is compared against in getShowName.
     */
    public interface LoginTypes {
        //手机+短信
        String TY_PHONE_SMS = "phoneAndcode";
        // 手机+密码
        String TY_PHONE_PWD = "phoneAndpassword";
        //微信
        String TY_WX = "weixin";
        // 游客
        String TY_GUEST = "tyGuest";
        // 重置密码
        String TY_PHONE_PWD_RESET = "phoneAndpassword_reset";
        // 易盾一键登陆
        String YI_DUN_ONE_PASS = "yidunlogin";

        String TY_DOU_YIN = "douyinOpen";
    }

    public String getShowName() {
        String showText;
        // loginType must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (loginType) {
            case LoginTypes.TY_WX:
                // A WeChat or Douyin record with no nickname falls back to a fixed platform label.
                if (TextUtils.isEmpty(snsName)) {
                    showText = "微信玩家";
                } else {
                    showText = snsName;
                }
                break;
            case LoginTypes.TY_DOU_YIN:
                if (TextUtils.isEmpty(snsName)) {
                    showText = "抖音玩家";
                } else {
                    showText = snsName;
                }
                break;
            case LoginTypes.TY_GUEST:
                showText = "游客玩家";
                break;
            case LoginTypes.TY_PHONE_PWD:
            case LoginTypes.TY_PHONE_SMS:
            case LoginTypes.YI_DUN_ONE_PASS:
            case LoginTypes.TY_PHONE_PWD_RESET:
                // All four phone-based types show the number through Utils.getMaskedPhoneNumber.
                showText = Utils.getMaskedPhoneNumber(mobile);
                break;
            default:
                // Any unlisted type falls back to userId, which itself may be null.
                showText = userId;
                break;

        }
        return showText;
    }

    @Override
    public String toString() {
        return "LoginRecordEntity{" +
                "userId='" + userId + '\'' +
                ", snsName='" + snsName + '\'' +
                ", token='" + token + '\'' +
                ", loginTimes='" + loginTimes + '\'' +
                ", mobile='" + mobile + '\'' +
                ", lastLoginTime=" + lastLoginTime +
                ", loginType='" + loginType + '\'' +
                ", frequentTag='" + frequentTag + '\'' +
                '}';
    }
}
