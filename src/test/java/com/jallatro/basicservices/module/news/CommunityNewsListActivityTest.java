package com.jallatro.basicservices.module.news;

import android.content.Intent;
import android.widget.ListView;

import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.common.ui.WebHtmlActivity;
import com.jallatro.base.module.home.model.MenuInfo;
import com.jallatro.base.module.home.provider.MenuDbAdapter;
import com.jallatro.base.utils.NavigateUtil;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.news.model.CommunityNewsInfo;
import com.jallatro.basicservices.module.news.ui.CommunityNewsListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: the news of the community worked in, each opening its page. */
@RunWith(RobolectricTestRunner.class)
public class CommunityNewsListActivityTest {

    @Before
    public void signIn() {
        SegiTestSupport.signIn("dave", "dave-pass-4");
    }

    @Test
    public void listsTheCommunitysNewsAndOpensOne() {
        MenuInfo menu = MenuDbAdapter.getInstance().queryMenuByResCode("RES_NEWS");
        NavigateUtil.navigationByMenu(RuntimeEnvironment.getApplication(), menu);
        CommunityNewsListActivity activity = SegiTestSupport.start(SegiTestSupport.nextStarted(null));
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.refresh_listview)).getRefreshableView();
        SegiTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // North Garden's two items; East Court's is not listed
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Lift service on Friday", ((CommunityNewsInfo) list.getAdapter().getItem(0)).title);

        activity.onItemClick(list, null, 0, 0);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebHtmlActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("extra_data2").endsWith("infoId=N3001"));
    }
}
