package com.alritra.gamesdk.login.model.data;

import java.util.ArrayList;

/**
 * How the SDK's login screens offer logging in: a login way to force ("sdk" or "sdk_subType"),
 * the ways to offer (sdks), whether password login (account), the local accounts (local) and
 * single login are offered, and a tip.
 */
public class LoginConfig {
    public String forceLogin;
    public boolean account;
    public boolean local;
    public boolean single;
    public String tips;
    public ArrayList<SdkInfo> sdks = new ArrayList<>();

    public static class SdkInfo {
        public String name;
        public String label;
    }
}
