package com.jallatro.base.module.owner;

import android.support.v7.widget.RecyclerView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.router.launcher.ARouter;
import com.jallatro.base.R;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.module.owner.action.UserRequestSetting;
import com.jallatro.base.module.owner.logic.UserProcessor;
import com.jallatro.base.module.owner.model.CommunityInfo;
import com.jallatro.base.module.owner.ui.ChangeCommunityActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Job 2: the staff member switches the project they work in. */
@RunWith(RobolectricTestRunner.class)
public class ChangeCommunityActivityTest {

    @Before
    public void signIn() {
        SegiTestSupport.signIn("dave", "dave-pass-4");
    }

    @After
    public void switchBack() {
        SegiTestSupport.call(UserProcessor.getInstance(), UserRequestSetting.CHANGE_COMMUNITY, "2001");
    }

    @Test
    public void listsTheProjectsAndSwitchesToAnother() {
        ARouter.getInstance().build("/base/owner/activity/change_community").navigation(RuntimeEnvironment.getApplication());
        ChangeCommunityActivity activity = SegiTestSupport.start(SegiTestSupport.nextStarted(null));
        RecyclerView rv = activity.findViewById(R.id.rv);
        BaseQuickAdapter<CommunityInfo, ?> adapter = (BaseQuickAdapter<CommunityInfo, ?>) rv.getAdapter();
        SegiTestSupport.await(() -> adapter.getData().size() > 0);

        List<CommunityInfo> rows = adapter.getData();
        int east = -1;
        for (int i = 0; i < rows.size(); i++) {
            if ("East Court".equals(rows.get(i).name)) {
                east = i;
            }
            if ("North Garden".equals(rows.get(i).name)) {
                assertTrue("the project worked in is marked", rows.get(i).hasSelected);
            }
        }
        assertNotEquals(-1, east);

        activity.onItemClick(adapter, null, east);
        SegiTestSupport.await(activity::isFinishing);
        // the server now says East Court, and the profile and menus were read again
        assertEquals("2002", UserInfoPreferences.getInstance().getJobCommunityId());
        assertEquals("East Court", UserInfoPreferences.getInstance().getJobCommunityName());
    }
}
