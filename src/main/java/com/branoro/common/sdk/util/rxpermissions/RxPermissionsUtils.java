package com.branoro.common.sdk.util.rxpermissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.PublishSubject;

/**
 * Asks for runtime permissions from any context. The answer is one Boolean, true when every
 * permission is granted. Permissions already granted answer at once; otherwise
 * {@link PermissionRequestActivity} (a see-through screen) asks the system and reports back.
 */
public class RxPermissionsUtils {

    static final SparseArray<PublishSubject<Boolean>> PENDING = new SparseArray<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final Context context;

    private RxPermissionsUtils(Context context) {
        this.context = context;
    }

    public static RxPermissionsUtils getInstance(Context context) {
        return new RxPermissionsUtils(context);
    }

    public Observable<Boolean> request(String... permissions) {
        return request(context, permissions);
    }

    public static Observable<Boolean> request(final Context context, final String... permissions) {
        return Observable.defer(new Callable<ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> call() {
                if (isGranted(context, permissions)) {
                    return Observable.just(true);
                }
                PublishSubject<Boolean> subject = PublishSubject.create();
                int id = NEXT_ID.getAndIncrement();
                synchronized (PENDING) {
                    PENDING.put(id, subject);
                }
                Intent intent = new Intent(context, PermissionRequestActivity.class)
                        .putExtra(PermissionRequestActivity.EXTRA_ID, id)
                        .putExtra(PermissionRequestActivity.EXTRA_PERMISSIONS, permissions);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return subject;
            }
        });
    }

    static boolean isGranted(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Hands the answer to the request with this id, once. */
    static void deliver(int id, boolean granted) {
        PublishSubject<Boolean> subject;
        synchronized (PENDING) {
            subject = PENDING.get(id);
            PENDING.remove(id);
        }
        if (subject != null) {
            subject.onNext(granted);
            subject.onComplete();
        }
    }
}
