/*
 * Plain data holders with public fields and no logic, one class per kind of share request; nothing
 * checks the fields, so an unset int stays 0 and an unset string stays null.
 */
package com.alritra.gamesdk.event.data;

/**
 * The data of the WeChat share events (WEIXIN_SHARE_URL / _PICTURE / _VIDEO / _MINI,
 * WEIXIN_LAUNCH_MINI).
 */
public class WeixinShareData {

    public static class UrlData {
        public String title;
        public String des;
        public int picRes;
        public String url;
        public int type;
        public String picResPath;
    }

    public static class PicData {
        public String path;
        public int type;
    }

    public static class MiniData {
        public String url;
        public int miniProgramType;
        public String appId;
        public String miniPath;
        public String title;
        public String des;
        public String picResPath;
    }
}
