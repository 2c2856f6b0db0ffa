package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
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
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * The gesture lock: the first login asks for one (LockActivity's tip, then the set-up, where the
 * pattern is drawn twice), and the lock screen the app shows later (mode 4) lets the same pattern
 * in, counting a wrong one down.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class GestureLockTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    /** The lock view of the screen's current page, laid out 300x300: dot (r, c) at (50+100c, 50+100r). */
    private static PatternLockView lockView(final LockActivity screen) throws Exception {
        PatternLockView view = ScreensRig.await("the lock view", new Callable<PatternLockView>() {
            @Override
            public PatternLockView call() {
                View page = screen.getSupportFragmentManager().findFragmentById(R.id.pattern_lock_layout).getView();
                return page == null ? null : (PatternLockView) page.findViewById(R.id.patter_lock_view);
            }
        });
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        return view;
    }

    /** Draws through the dots given as {row, column} pairs. */
    private static void draw(PatternLockView view, int[]... dots) {
        for (int i = 0; i < dots.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, 50 + 100 * dots[i][1], 50 + 100 * dots[i][0], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static final int[][] L_SHAPE = {{0, 0}, {1, 0}, {2, 0}, {2, 1}};

    @Test
    public void thePatternSetAfterTheFirstLoginUnlocksTheApp() throws Exception {
        Intent tip = ScreensRig.login();
        assertEquals(LockActivity.class.getName(), tip.getComponent().getClassName());
        final LockActivity tipScreen = Robolectric.buildActivity(LockActivity.class, tip).setup().get();
        View create = ScreensRig.await("the tip page", new Callable<View>() {
            @Override
            public View call() {
                return tipScreen.findViewById(R.id.lock_tip_create);
            }
        });
        create.performClick();
        Intent set = ScreensRig.nextStarted(tipScreen);
        assertEquals(LockActivity.SET, set.getIntExtra(LockActivity.EXTRA_MODE, -1));

        LockActivity setScreen = Robolectric.buildActivity(LockActivity.class, set).setup().get();
        PatternLockView setView = lockView(setScreen);
        draw(setView, L_SHAPE);
        assertFalse(SettingBean.getInstance().isLockPatternSet());
        draw(setView, L_SHAPE);
        Intent main = ScreensRig.nextStarted(setScreen);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(setScreen.isFinishing());
        assertTrue(SettingBean.getInstance().isLockPatternSet());

        final LockActivity lock = Robolectric.buildActivity(LockActivity.class,
                LockActivity.intent(setScreen).mode(LockActivity.AUTH_FINGER_PATTER).get()).setup().get();
        PatternLockView unlockView = lockView(lock);
        draw(unlockView, new int[]{0, 0}, new int[]{0, 1}, new int[]{0, 2});
        assertFalse(lock.isFinishing());
        TextView tipText = (TextView) lock.findViewById(R.id.pattern_login_tip);
        assertTrue(tipText.getText().toString(), tipText.getText().toString().contains("4"));

        ScreensRig.await("the wrong pattern cleared", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return lockView(lock).getPattern().isEmpty();
            }
        });
        draw(unlockView, L_SHAPE);
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertTrue(shadowOf(lock).getResultIntent().getBooleanExtra("unlock", false));
    }
}
