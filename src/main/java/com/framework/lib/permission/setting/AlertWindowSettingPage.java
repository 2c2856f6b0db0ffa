package com.framework.lib.permission.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The system page that for this app's alert (system) windows; the same switch as drawing over other apps.
 */
public class AlertWindowSettingPage {

    private final Activity mActivity;

    public AlertWindowSettingPage(Activity activity) {
        mActivity = activity;
    }

    public void start(int requestCode) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        }
        intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
        mActivity.startActivityForResult(intent, requestCode);
    }
}
