package com.branoro.commonui.actionbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.activity.CreateGroupActivity;
import com.branoro.activity.GroupAndDiscussionActivity;
import com.branoro.activity.MainActivity;
import com.branoro.commonui.R;
import com.branoro.fragment.ContactGroupFragment;
import com.branoro.fragment.ScreensRig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The custom action bar of the screens, on the groups screen the contacts tab opens: its title,
 * the screen's menu item in the bar (a tap selects it) and the bar's back, which closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class CustomActionBarTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void titleMenuAndBackGoThroughTheCustomBar() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        home.findViewById(com.solrorix.dc.R.id.contact_rbtn).performClick();
        View contacts = ScreensRig.tab(home, ContactGroupFragment.class).getView();
        ScreensRig.layout(contacts);
        contacts.findViewById(com.solrorix.dc.R.id.group_layout).performClick();
        GroupAndDiscussionActivity groups = Robolectric.buildActivity(GroupAndDiscussionActivity.class,
                ScreensRig.nextStarted(home)).setup().get();

        View bar = groups.getCustomActionBar().getActionBarView();
        assertSame(bar, groups.getSupportActionBar().getCustomView());
        assertEquals("Group chat", ((TextView) bar.findViewById(R.id.actionbar_title)).getText().toString());

        // The screen's menu item is shown in the bar under its own id; a tap selects it.
        bar.findViewById(com.branoro.wrap.R.id.action_more).performClick();
        assertEquals(CreateGroupActivity.class.getName(), ScreensRig.nextStarted(groups).getComponent().getClassName());

        bar.findViewById(R.id.actionbar_back).performClick();
        assertTrue(groups.isFinishing());
    }
}
