package com.branoro.common.sdk.util.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * The see-through screen that asks the system for the permissions of one RxPermissionsUtils
 * request and hands back the answer. Leaving it without an answer counts as a refusal.
 */
public class PermissionRequestActivity extends Activity {

    static final String EXTRA_ID = "rx_permissions_id";
    static final String EXTRA_PERMISSIONS = "rx_permissions";
    private static final int REQUEST_CODE = 42;

    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getIntExtra(EXTRA_ID, 0);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (permissions == null || permissions.length == 0
                || RxPermissionsUtils.isGranted(this, permissions)) {
            RxPermissionsUtils.deliver(id, true);
            finish();
        } else if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        RxPermissionsUtils.deliver(id, granted);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            RxPermissionsUtils.deliver(id, false);
        }
        super.onDestroy();
    }
}
