package com.alritra.gamesdk.util;

import android.content.Context;

import com.alritra.gamesdk.api.SDKWrapper;

import java.io.File;

/**
 * Where the SDK keeps its files: folders under the app's files directory.
 */
public class SDKBufDir {

    /**
     * The folder of that name (created when missing), with a trailing separator.
     */
    public static String GetBufDir(String name) {
        Context context = SDKWrapper.getInstance().getContext();
        File dir = new File(context.getFilesDir(), "alritra/" + name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * The file of the accounts that logged in on this device.
     */
    public static String GetAccountDBFile(Context context) {
        return GetAccountDBFile(context, "default");
    }

    public static String GetAccountDBFile(Context context, String appId) {
        File dir = new File(context.getFilesDir(), "alritra/account");
        dir.mkdirs();
        return new File(dir, "accounts_" + appId + ".json").getAbsolutePath();
    }
}
