package com.framework.lib.permission.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The system page of this app's details, where its permissions are switched.
 */
public class RuntimeSettingPage {

    private final Activity mActivity;

    public RuntimeSettingPage(Activity activity) {
        mActivity = activity;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
        mActivity.startActivityForResult(intent, requestCode);
    }
}
