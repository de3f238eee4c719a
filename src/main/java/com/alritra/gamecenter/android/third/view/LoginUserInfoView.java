/*
 * Shows one saved login record as a row with a login-type icon, nickname, a relative last-login
 * time and an optional frequent-use tag. setData fills the row from a record. setMode decides
 * which trailing icon shows and whether tapping the row selects it. Taps on the delete icon or the
 * row are passed to the OperateListener with the current record. Relative times are measured
 * against a shared static timestamp, which updateCalculateLastLoginTime refreshes for every row at
 * once.
 */
package com.alritra.gamecenter.android.third.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritra.gamecenter.android.third.LoginRecordEntity;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoginUserInfoView extends FrameLayout {

    public static final int MODE_NORMAL = 0;
    public static final int MODE_SHOW_LIST = 1;
    public static final int MODE_SHOW_DELETE = 2;

    /**
     * One of the MODE_ constants. It also gates row selection in the click listener.
     */
    private int mode = MODE_NORMAL;

    private ImageView ivLoginIcon;

    private TextView tvNickName;

    private TextView tvLastLoginTime;

    private ImageView ivFrequentTag;

    private ImageView ivSeeMore;

    private ImageView ivDel;

    private LoginRecordEntity entity;

    private OperateListener operateListener;

    /**
     * Shared by all instances and first set when the class loads. Rows rendered between refreshes
     * therefore all measure against the same moment, not the current time.
     */
    private static long sLastCurrentTimeMillis = System.currentTimeMillis();

    public LoginUserInfoView(Context context) {
        super(context);
        init(context);
    }

    public LoginUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoginUserInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public LoginUserInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ty_sdk_yd_user_info_view_layout"), this);
        ivLoginIcon = findViewById(ResourceUtil.getId(context, "iv_ty_sdk_user_info_login_icon"));
        tvNickName = findViewById(ResourceUtil.getId(context, "tv_ty_sdk_user_info_nick_name"));
        tvLastLoginTime = findViewById(ResourceUtil.getId(context, "tv_ty_sdk_user_info_last_login_time_hint"));
        ivFrequentTag = findViewById(ResourceUtil.getId(context, "iv_ty_sdk_user_info_frequent_tag"));
        ivSeeMore = findViewById(ResourceUtil.getId(context, "iv_ty_sdk_user_info_see_more_icon"));
        ivDel = findViewById(ResourceUtil.getId(context, "iv_ty_sdk_user_info_del_icon"));

        ivDel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operateListener != null) {
                    operateListener.onClickDelRecord(entity);
                }
            }
        });
        // A tap on the row reports a selection only in list mode; in the other modes the tap is
        // ignored.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operateListener != null && mode == MODE_SHOW_LIST) {
                    operateListener.onSelectRecord(entity);
                }
            }
        });
        // Starts in normal mode, so the see-more icon shows and the delete icon is hidden.
        setMode(MODE_NORMAL);
    }

    /**
     * A null record is stored and returns early, leaving the previously shown text and icon in
     * place; the click listeners will then pass null.
     */
    public void setData(LoginRecordEntity data) {
        final int icoResId;
        this.entity = data;
        if (entity == null) {
            return;
        }
        // prefer the custom "diy" icon, fall back to the default one
        switch (entity.loginType) {
            case "tyGuest":
                icoResId = ResourceUtil.getDrawableId(getContext(), "ty_sdk_diy_yd_guest_icon");
                if (icoResId > 0) {
                    ivLoginIcon.setImageResource(icoResId);
                } else {
                    ivLoginIcon.setImageResource(
                            ResourceUtil.getDrawableId(getContext(), "ty_sdk_yd_guest_icon"));
                }
                break;
            case "weixin":
                icoResId = ResourceUtil.getDrawableId(getContext(), "ty_sdk_diy_yd_wx_icon");
                if (icoResId > 0) {
                    ivLoginIcon.setImageResource(icoResId);
                } else {
                    ivLoginIcon.setImageResource(
                            ResourceUtil.getDrawableId(getContext(), "ty_sdk_yd_wx_icon"));
                }
                break;
            // All phone-based login types share the phone icon.
            case "yidunlogin":
            case "phoneAndpassword":
            case "phoneAndpassword_reset":
            case "phoneAndcode":
                icoResId = ResourceUtil.getDrawableId(getContext(), "ty_sdk_diy_yd_phone_icon");
                if (icoResId > 0) {
                    ivLoginIcon.setImageResource(icoResId);
                } else {
                    ivLoginIcon.setImageResource(
                            ResourceUtil.getDrawableId(getContext(), "ty_sdk_yd_phone_icon"));
                }
                break;
            case "douyinOpen":
                icoResId = ResourceUtil.getDrawableId(getContext(), "ty_sdk_diy_yd_douyin_icon");
                if (icoResId > 0) {
                    ivLoginIcon.setImageResource(icoResId);
                } else {
                    ivLoginIcon.setImageResource(
                            ResourceUtil.getDrawableId(getContext(), "ty_sdk_yd_douyin_icon"));
                }
                break;
        }
        tvNickName.setText(entity.getShowName());
        tvLastLoginTime.setText("上次登录 " + getFormatLastLoginTime(sLastCurrentTimeMillis, entity.lastLoginTime));
        ivFrequentTag.setVisibility(entity.frequentTag ? View.VISIBLE : View.GONE);
    }

    /**
     * Call this before setting data on rows so their relative times reflect the current moment;
     * rows already bound are not re-rendered.
     */
    public static void updateCalculateLastLoginTime() {
        sLastCurrentTimeMillis = System.currentTimeMillis();
        SDKLog.d("updateCalculateLastLoginTime, sLastCurrentTimeMillis:" + sLastCurrentTimeMillis);
    }

    /**
     * Both inputs are in milliseconds and the difference is truncated to seconds. For example, a
     * gap of 7,200,000 ms gives 7200 s; that is not under 3600 but is under 86,400, so the result
     * is 7200 / 3600 = 2 hours ago. A future login time gives an empty string. Gaps of 30 days or
     * more show the login date in the default locale.
     */
    private String getFormatLastLoginTime(long currentTime, long lastLoginTime) {
        SDKLog.d("getFormatLastLoginTime, currentTime:" + currentTime + ", lastLoginTime:" + lastLoginTime);
        long diffTime = (currentTime - lastLoginTime) / 1000;
        SDKLog.d("diffTime:" + diffTime);
        if (diffTime < 0) {
            return "";
        } else if (diffTime < 60) {
            return "刚刚";
        } else if (diffTime < 60 * 60) {
            return diffTime / 60 + "分钟前";
        } else if (diffTime < 3600 * 24) {
            return diffTime / 3600 + "小时前";
        } else if (diffTime < 3600 * 24 * 30) {
            return diffTime / (3600 * 24) + "天前";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            return sdf.format(new Date(lastLoginTime));
        }
    }

    /**
     * Both icons are hidden first, then at most one is shown. List mode and any unknown value show
     * neither icon.
     */
    public void setMode(int mode) {
        this.mode = mode;
        ivSeeMore.setVisibility(GONE);
        ivDel.setVisibility(GONE);
        switch (mode) {
            case MODE_NORMAL:
                ivSeeMore.setVisibility(VISIBLE);
                break;
            case MODE_SHOW_LIST:
                break;
            case MODE_SHOW_DELETE:
                ivDel.setVisibility(VISIBLE);
                break;
        }
    }

    public void setOperateListener(OperateListener operateListener) {
        this.operateListener = operateListener;
    }

    public interface OperateListener {
        void onClickDelRecord(LoginRecordEntity loginRecordEntity);

        void onSelectRecord(LoginRecordEntity loginRecordEntity);
    }
}
