package com.branoro.utils;

import android.content.Intent;

import com.branoro.commonui.CommonApplication;

/**
 * The video conference module: ends a meeting in progress (at logout). The module listens for the
 * broadcast; nothing happens when no meeting runs.
 */
public class ConferenceUtil {

    public static final String ACTION_EXIT = "com.branoro.videoconference.action.EXIT";

    private ConferenceUtil() {
    }

    public static void exitVideoConference() {
        CommonApplication app = CommonApplication.getApp();
        if (app != null) {
            app.sendBroadcast(new Intent(ACTION_EXIT).setPackage(app.getPackageName()));
        }
    }
}
