package com.branoro.commonui.actionbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.branoro.commonui.R;
import com.branoro.commonui.TestCommonApplication;
import com.branoro.commonui.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestCommonApplication.class)
public class CustomActionBarTest {

    static final int ACTION_HISTORY = 0x7001;

    public static class ChatLikeActivity extends BaseActivity {
        MenuItem selected;
        int leftClicks;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            menu.add(Menu.NONE, ACTION_HISTORY, Menu.NONE, "History");
            return super.onCreateOptionsMenu(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            selected = item;
            return true;
        }
    }

    @Test
    public void titleMenuAndBackGoThroughTheCustomBar() {
        final ChatLikeActivity activity = Robolectric.buildActivity(ChatLikeActivity.class).setup().get();
        CustomActionBar bar = activity.getCustomActionBar();
        View barView = bar.getActionBarView();
        assertSame(barView, activity.getSupportActionBar().getCustomView());

        bar.setTitle("Project team");
        assertEquals("Project team", ((TextView) barView.findViewById(R.id.actionbar_title)).getText().toString());
        assertEquals(View.GONE, barView.findViewById(R.id.actionbar_bottom_line).getVisibility());
        bar.showBottomLine(true);
        assertEquals(View.VISIBLE, barView.findViewById(R.id.actionbar_bottom_line).getVisibility());

        // The activity's menu item is shown in the bar under its own id; a tap selects it.
        View history = barView.findViewById(ACTION_HISTORY);
        assertTrue(history.performClick());
        assertEquals(ACTION_HISTORY, activity.selected.getItemId());

        // Back goes to the listener when there is one, else it closes the screen.
        bar.setActionBarListener(new CustomActionBar.ActionBarClickListener() {
            @Override
            public void leftClick() {
                activity.leftClicks++;
            }
        });
        barView.findViewById(R.id.actionbar_back).performClick();
        assertEquals(1, activity.leftClicks);
        bar.setActionBarListener(null);
        barView.findViewById(R.id.actionbar_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
