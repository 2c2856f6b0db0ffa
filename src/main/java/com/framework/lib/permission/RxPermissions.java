package com.framework.lib.permission;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

/**
 * Runtime permission requests as Observables, through a headless fragment added to the activity.
 * Permissions already granted (or any before Android M) answer at once without a dialog.
 */
public class RxPermissions {

    private static final String TAG = "RxPermissions";
    private static final int DEFAULT_REQUEST_CODE = 42;

    private final FragmentActivity mActivity;

    public RxPermissions(@NonNull FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * One answer: true only when every permission was granted.
     */
    public Observable<Boolean> request(final String... permissions) {
        return requestEachCombined(permissions).map(new Function<Permission, Boolean>() {
            @Override
            public Boolean apply(Permission permission) {
                return permission.granted;
            }
        });
    }

    public Observable<Permission> requestEach(String... permissions) {
        return requestEach(DEFAULT_REQUEST_CODE, permissions);
    }

    /**
     * One answer per permission, in the order asked.
     */
    public Observable<Permission> requestEach(int requestCode, String... permissions) {
        return requestImplementation(requestCode, permissions).toList().toObservable()
                .flatMap(new Function<List<Permission>, Observable<Permission>>() {
                    @Override
                    public Observable<Permission> apply(List<Permission> list) {
                        return Observable.fromIterable(list);
                    }
                });
    }

    public Observable<Permission> requestEachCombined(String... permissions) {
        return requestEachCombined(DEFAULT_REQUEST_CODE, permissions);
    }

    /**
     * One answer for all the permissions together.
     */
    public Observable<Permission> requestEachCombined(int requestCode, String... permissions) {
        return requestImplementation(requestCode, permissions).toList().toObservable()
                .map(new Function<List<Permission>, Permission>() {
                    @Override
                    public Permission apply(List<Permission> list) {
                        return list.isEmpty() ? new Permission("", true, false) : new Permission(list);
                    }
                });
    }

    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private Observable<Permission> requestImplementation(int requestCode, String... permissions) {
        List<Observable<Permission>> answers = new ArrayList<>();
        List<String> toAsk = new ArrayList<>();
        RxPermissionsFragment fragment = null;
        for (String permission : permissions) {
            if (isGranted(permission)) {
                answers.add(Observable.just(new Permission(permission, true, false)));
                continue;
            }
            if (fragment == null) {
                fragment = getFragment();
            }
            PublishSubject<Permission> subject = fragment.mSubjects.get(permission);
            if (subject == null) {
                subject = PublishSubject.create();
                fragment.mSubjects.put(permission, subject);
                toAsk.add(permission);
            }
            answers.add(subject);
        }
        if (!toAsk.isEmpty()) {
            fragment.requestPermissions(toAsk.toArray(new String[toAsk.size()]), requestCode);
        }
        return Observable.concat(answers);
    }

    private RxPermissionsFragment getFragment() {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    /**
     * Holds the pending requests and answers them from onRequestPermissionsResult.
     */
    public static class RxPermissionsFragment extends Fragment {

        final Map<String, PublishSubject<Permission>> mSubjects = new HashMap<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (permissions.length == 0) {
                Map<String, PublishSubject<Permission>> pending = new HashMap<>(mSubjects);
                mSubjects.clear();
                for (Map.Entry<String, PublishSubject<Permission>> entry : pending.entrySet()) {
                    entry.getValue().onNext(new Permission(entry.getKey(), false, shouldShowRequestPermissionRationale(entry.getKey())));
                    entry.getValue().onComplete();
                }
                return;
            }
            for (int i = 0; i < permissions.length; i++) {
                PublishSubject<Permission> subject = mSubjects.remove(permissions[i]);
                if (subject == null) {
                    continue;
                }
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                subject.onNext(new Permission(permissions[i], granted, shouldShowRequestPermissionRationale(permissions[i])));
                subject.onComplete();
            }
        }
    }
}
