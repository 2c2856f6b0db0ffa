package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.activity.LockActivity;
import com.branoro.activity.MainActivity;
import com.branoro.bean.SettingBean;
import com.solrorix.dc.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.concurrent.Callable;

/**
 * Unlocking with the fingerprint alone: with a lock set, fingerprints on and no gesture, the lock
 * screen the app shows when it comes back to the front (LockBean: mode 5) is the fingerprint lock
 * (FingerprintFragment), which asks for a finger at once; a wrong finger is told the tries left, a
 * recognized finger unlocks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class FingerprintUnlockTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void aRecognizedFingerUnlocks() throws Exception {
        FingerprintManager fingerprints = (FingerprintManager) RuntimeEnvironment.getApplication().getSystemService(Context.FINGERPRINT_SERVICE);
        final ShadowFingerprintManager sensor = Shadow.extract(fingerprints);
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        SettingBean.getInstance().setLockPatternSet(true);
        SettingBean.getInstance().setLockPatternEnable(false);
        SettingBean.getInstance().setLockFingerprintEnable(true);

        MainActivity home = ScreensRig.loginAndOpenMain();
        Intent lock = new Intent(home, LockActivity.class).putExtra(LockActivity.EXTRA_MODE, LockActivity.AUTH_FINGER);

        final LockActivity screen = Robolectric.buildActivity(LockActivity.class, lock).setup().get();
        ScreensRig.await("the fingerprint lock", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.getSupportFragmentManager().findFragmentById(R.id.pattern_lock_layout) instanceof FingerprintFragment
                        && screen.getSupportFragmentManager().findFragmentByTag(FingerprintDialogFragment.class.getName()) != null;
            }
        });

        // a wrong finger: the tip tells how many tries are left
        sensor.authenticationFails();
        final TextView tip = ((FingerprintDialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(FingerprintDialogFragment.class.getName())).authTipTV;
        ScreensRig.await("the tries left", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.getString(R.string.fingerprint_not_match_times, 4).equals(tip.getText().toString());
            }
        });

        sensor.authenticationSucceeds();
        ScreensRig.await("the unlock", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("unlock", false));
    }
}
