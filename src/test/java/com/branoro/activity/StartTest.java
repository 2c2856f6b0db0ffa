package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.branoro.CoreTestSupport;
import com.branoro.bean.ConfigBean;
import com.branoro.common.sdk.util.URL;
import com.branoro.fragment.HomeFragment;
import com.solrorix.dc.fragment.WorkplaceFragment;
import com.solrorix.dc.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/**
 * The program's start as the manifest gives it: Robolectric creates ConnectApplication and
 * launches SplashActivity, which waits for the server list (MucChecker) and goes on to the guide,
 * the login or, once logged in, the lock set-up or the main tabs. The servers are the stand-ins:
 * the backend on this machine and the IM server at the server list's address.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void startServers() throws Exception {
        // the backend and, with it, the IM server at the server list's address
        StandInServer.start();
    }

    /**
     * Each start finds alice signed in on no other device: the stand-in's sessions live as long as
     * the JVM, and a session an earlier test class left open makes the login ask "logged in on
     * another device, continue?" instead of going on.
     */
    @Before
    public void aliceIsSignedInNowhere() throws Exception {
        CoreTestSupport.signOutEverywhere("alice");
    }

    /** Runs the main looper until the activity starts another one (or fails after 20 s). */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no activity started from " + activity.getLocalClassName());
    }

    @Test
    public void firstStartOfABuildShowsTheGuideOnce() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = nextStarted(splash);
        assertEquals(GuidePageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("splash", next.getStringExtra("from"));
        assertEquals(URL.APP_BUILD, ConfigBean.getInstance().getInt("sys_version_code"));

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void loginWithThePasswordOfTheDirectoryLeadsToTheLockSetUp() throws Exception {
        ConfigBean.getInstance().config("sys_version_code", URL.APP_BUILD);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent login = nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) activity.findViewById(R.id.login_username_et)).setText("alice");
        ((EditText) activity.findViewById(R.id.login_password_et)).setText("alice-pass-1");
        activity.findViewById(R.id.login).performClick();

        // No lock pattern is set yet, so the first login asks for one (LockActivity mode 1).
        Intent next = nextStarted(activity);
        assertEquals(LockActivity.class.getName(), next.getComponent().getClassName());
        // the login is stored on a thread of its own as its screen goes on
        CoreTestSupport.waitUntil(() -> "alice".equals(ConfigBean.getInstance().get("sys_last_login_uid")));
    }

    @Test
    public void aStoredLoginOpensTheMainTabsOnTheWorkplace() throws Exception {
        ConfigBean.getInstance().config("sys_version_code", URL.APP_BUILD);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_username_et)).setText("alice");
        ((EditText) activity.findViewById(R.id.login_password_et)).setText("alice-pass-1");
        activity.findViewById(R.id.login).performClick();
        nextStarted(activity);
        // the login is stored (who, then the password) on a thread of its own as its screen goes on
        CoreTestSupport.waitUntil(() -> !ConfigBean.getInstance().get("user_password", "").isEmpty());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // The aspects make the workplace the app tab and the first one shown.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        HomeFragment tabs = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.main);
        assertTrue(tabs.getCurFragment() instanceof WorkplaceFragment);
        assertTrue(((RadioButton) home.findViewById(R.id.app_rbtn)).isChecked());
    }
}
