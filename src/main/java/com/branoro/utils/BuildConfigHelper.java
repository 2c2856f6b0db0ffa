package com.branoro.utils;

import com.branoro.commonui.CommonApplication;

/**
 * Values of this build of the app by name (string resources): policy pages, the PC-login server.
 * An unknown name gives "".
 */
public class BuildConfigHelper {

    private BuildConfigHelper() {
    }

    public static String string(String name) {
        CommonApplication app = CommonApplication.getApp();
        int id = app.getResources().getIdentifier(name, "string", app.getPackageName());
        return id == 0 ? "" : app.getString(id);
    }
}
