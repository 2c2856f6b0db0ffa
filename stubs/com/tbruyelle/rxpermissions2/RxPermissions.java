/*
 * Stand-in for RxPermissions (com.github.tbruyelle, served by no registry the build uses): asks
 * for runtime permissions and answers true when all are granted, through the app's own
 * RxPermissionsUtils (a see-through screen that asks the system).
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;

import io.reactivex.Observable;

public class RxPermissions {

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public RxPermissions(Fragment fragment) {
        this.activity = fragment.getActivity();
    }

    public Observable<Boolean> request(String... permissions) {
        return RxPermissionsUtils.request(activity, permissions);
    }
}
