package com.alritra.pushbase.util;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.alritra.pushbase.third.SDK;

import java.util.ArrayList;
import java.util.List;

public class ReflectUtil {

    /**
     * The push plug-ins the application declares: each <meta-data> of its manifest whose value is
     * the name of the SDK interface names a plug-in class by its key.
     */
    public static List<String> getClassName(Application application) {
        List<String> names = new ArrayList<>();
        try {
            ApplicationInfo info = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                for (String key : metaData.keySet()) {
                    if (SDK.class.getName().equals(metaData.getString(key))) {
                        names.add(key);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("push sdk meta-data not readable: " + e.getMessage());
        }
        return names;
    }
}
