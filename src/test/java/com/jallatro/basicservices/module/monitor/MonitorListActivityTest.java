package com.jallatro.basicservices.module.monitor;

import android.content.Intent;
import android.widget.ListView;

import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.common.ui.WebHtmlActivity;
import com.jallatro.base.module.home.model.MenuInfo;
import com.jallatro.base.module.home.provider.MenuDbAdapter;
import com.jallatro.base.utils.NavigateUtil;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.monitor.activity.MonitorListActivity;
import com.jallatro.basicservices.module.monitor.model.MonitorDeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: the community's cameras, each stream opened in the web view. */
@RunWith(RobolectricTestRunner.class)
public class MonitorListActivityTest {

    @Before
    public void signIn() {
        SegiTestSupport.signIn("dave", "dave-pass-4");
    }

    @Test
    public void listsTheCamerasAndOpensAStream() {
        MenuInfo menu = MenuDbAdapter.getInstance().queryMenuByResCode("RES_MONITOR");
        NavigateUtil.navigationByMenu(RuntimeEnvironment.getApplication(), menu);
        MonitorListActivity activity = SegiTestSupport.start(SegiTestSupport.nextStarted(null));
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.refresh_listview)).getRefreshableView();
        SegiTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        MonitorDeviceInfo first = (MonitorDeviceInfo) list.getAdapter().getItem(0);
        assertEquals("North gate camera", first.equipmentName);

        activity.onItemClick(list, null, 0, 0);
        Intent stream = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebHtmlActivity.class.getName(), stream.getComponent().getClassName());
        assertEquals("https://www.service.example/live/cam-01.m3u8", stream.getStringExtra("extra_data2"));
    }
}
