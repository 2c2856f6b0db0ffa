package com.branoro.common.sdk.util.rxpermissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class RxPermissionsUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the request from the application context and returns the screen that asks. */
    private ActivityController<PermissionRequestActivity> ask(TestObserver<Boolean> observer, String... permissions) {
        RxPermissionsUtils.request(app, permissions).subscribe(observer);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PermissionRequestActivity> controller =
                Robolectric.buildActivity(PermissionRequestActivity.class, intent).setup();
        assertEquals(permissions.length,
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions.length);
        observer.assertNoValues();
        return controller;
    }

    @Test
    public void grantedPermissionsAnswerTrueAfterTheSystemAsks() {
        TestObserver<Boolean> observer = new TestObserver<>();
        ActivityController<PermissionRequestActivity> controller =
                ask(observer, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        controller.get().onRequestPermissionsResult(42,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        observer.assertValue(true).assertComplete();
        assertTrue(controller.get().isFinishing());

        // Once granted, a new request answers at once without a screen.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the first request started (its screen and the system's dialog)
        }
        TestObserver<Boolean> again = RxPermissionsUtils.getInstance(app)
                .request(Manifest.permission.CAMERA).test();
        again.assertValue(true);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void oneRefusalOrLeavingTheScreenAnswersFalse() {
        TestObserver<Boolean> refused = new TestObserver<>();
        ask(refused, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS).get()
                .onRequestPermissionsResult(42,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS},
                        new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        refused.assertValue(false).assertComplete();

        TestObserver<Boolean> left = new TestObserver<>();
        ActivityController<PermissionRequestActivity> controller = ask(left, Manifest.permission.CALL_PHONE);
        controller.get().finish();
        controller.pause().stop().destroy();
        left.assertValue(false).assertComplete();
    }
}
