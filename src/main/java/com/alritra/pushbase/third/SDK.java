package com.alritra.pushbase.third;

import android.app.Application;

/**
 * A push plug-in that SDKManager loads by class name (see ReflectUtil); it needs a public no-arg
 * constructor.
 */
public interface SDK {

    void onApplicationCreate(Application application);
}
