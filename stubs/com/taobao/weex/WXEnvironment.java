package com.taobao.weex;

import android.app.Application;

/** Stand-in for the runtime's environment: the host hands it the Application when it starts. */
public class WXEnvironment {

    public static Application sApplication;

    public static String getCacheDir() {
        return sApplication.getCacheDir().getPath();
    }
}
