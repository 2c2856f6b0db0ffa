package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.branoro.ConnectApplication;
import com.branoro.activity.MainActivity;
import com.branoro.adapter.holder.FoundHolder;
import com.solrorix.dc.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * The discover tab: the entries the platform gives the logged-in user (app/getFindSetting), in
 * their order; the news entry opens the news.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class DiscoverTabTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void listsThePlatformsEntriesAndOpensTheNews() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        home.findViewById(R.id.found_rbtn).performClick();
        final FoundFragment found = ScreensRig.tab(home, FoundFragment.class);
        final RecyclerView list = found.found_app_list;
        ScreensRig.await("the discover entries", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
            }
        });

        ScreensRig.layout(list);
        FoundHolder news = (FoundHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("News", news.tv_found.getText().toString());
        assertEquals("Schedule", ((FoundHolder) list.findViewHolderForAdapterPosition(1)).tv_found.getText().toString());

        news.found_layout.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("com.branoro.news.activity.NewsMainActivity", next.getComponent().getClassName());
    }
}
