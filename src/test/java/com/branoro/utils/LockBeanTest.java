package com.branoro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.branoro.ConnectApplication;
import com.branoro.CoreTestSupport;
import com.branoro.activity.LockActivity;
import com.branoro.bean.SettingBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The app lock (LockBean): with a lock pattern set, coming back after more than 60 s in the
 * background opens the unlock screen over the current one; a shorter absence does not.
 */
@RunWith(RobolectricTestRunner.class)
// The lifecycle provider times the absence with System.currentTimeMillis(): instrumented, it reads
// Robolectric's clock, which the test moves on.
@Config(application = ConnectApplication.class, instrumentedPackages = "com.drarezo.lifecycle")
public class LockBeanTest {

    private ActivityController<FragmentActivity> screen;

    @Before
    public void setUp() throws Exception {
        // One LockBean a process, listening to its application: a test's application is new.
        Field instance = LockBean.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LockBean.getInstance(CoreTestSupport.app());
        CoreTestSupport.signIn("alice", "alice-pass-1");
        SettingBean.getInstance().setLockPattern("00011122");
        SettingBean.getInstance().setLockPatternSet(true);
        SettingBean.getInstance().setLockPatternEnable(true);
        screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        shadowOf(CoreTestSupport.app()).clearNextStartedActivities();
    }

    @Test
    public void moreThanAMinuteInTheBackgroundLocksTheApp() {
        Intent unlock = comeBackAfter(Duration.ofSeconds(61));

        assertEquals(LockActivity.class.getName(), unlock.getComponent().getClassName());
        assertEquals(4, unlock.getIntExtra(LockActivity.EXTRA_MODE, 0));
    }

    @Test
    public void aShortAbsenceLeavesTheAppOpen() {
        assertNull(comeBackAfter(Duration.ofSeconds(30)));
    }

    private Intent comeBackAfter(Duration away) {
        screen.pause().stop();
        ShadowSystemClock.advanceBy(away);
        screen.restart().start().resume();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        return next != null ? next : shadowOf(CoreTestSupport.app()).getNextStartedActivity();
    }
}
