package com.alritra.gamesdk.gameutil.model;

import com.alritra.gamesdk.api.SDKCallBack;

public class GameUtilModel {

    /**
     * A user's profile from a login way (NET_SET_USERINFO_WEIXIN asks for it, NET_SET_USERINFO
     * brings it); callback is told when fetching it fails.
     */
    public static class USERINFO {
        public String platform;
        public String name;
        public String headurl;
        public String sex;
        public SDKCallBack.Base1 callback;
    }
}
