package com.branoro.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.branoro.ConnectApplication;
import com.branoro.activity.GuidePageActivity;
import com.branoro.activity.LoginActivity;
import com.branoro.activity.SplashActivity;
import com.solrorix.dc.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The feature guide of a build's first start: the splash opens it, its pages are paged through and
 * its button, shown on the last one only, leads to the login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class GuideTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void theFirstStartPagesThroughTheGuideToTheLogin() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = ScreensRig.nextStarted(splash);
        assertEquals(GuidePageActivity.class.getName(), next.getComponent().getClassName());

        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class, next).setup().get();
        ViewPager pages = (ViewPager) guide.findViewById(R.id.view_pager);
        assertEquals(3, pages.getAdapter().getCount());
        View start = guide.findViewById(R.id.guide_button);
        assertEquals(View.GONE, start.getVisibility()); // not on the first page
        pages.setCurrentItem(1);
        assertEquals(View.GONE, start.getVisibility());
        pages.setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());

        start.performClick();
        assertEquals(LoginActivity.class.getName(), ScreensRig.nextStarted(guide).getComponent().getClassName());
    }
}
