package com.jallatro.base.module.owner;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.R;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.common.ui.WebHtmlActivity;
import com.jallatro.base.module.owner.model.MessageInfo;
import com.jallatro.base.module.owner.ui.MessageCenterActivity;
import com.jallatro.base.thridparty.notice.jpush.NotificationInfo;
import com.jallatro.base.utils.NavigateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: a message push opens the message centre, which shows the staff member's messages. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

    @Before
    public void signIn() {
        SegiTestSupport.signIn("dave", "dave-pass-4");
    }

    @Test
    public void pushOpensTheMessagesAndANewsMessageOpensItsPage() {
        NotificationInfo push = new NotificationInfo();
        push.type = "130050";
        NavigateUtil.navigationForNotify(RuntimeEnvironment.getApplication(), push);
        MessageCenterActivity activity = SegiTestSupport.start(SegiTestSupport.nextStarted(null));
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.refresh_listview)).getRefreshableView();
        SegiTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        MessageInfo first = (MessageInfo) list.getAdapter().getItem(0);
        MessageInfo news = "100100".equals(first.type) ? first : (MessageInfo) list.getAdapter().getItem(1);
        assertEquals("New community news", news.title);
        assertTrue("unread", news.isAddRedPoint);
        activity.onItemClick(list, null, "100100".equals(first.type) ? 0 : 1, 0);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebHtmlActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getExtras().toString().contains("infoId=N3001"));

        // opened again, it lists the kept messages; the server has no new ones, and the kept ones
        // can still be edited
        NavigateUtil.navigationForNotify(RuntimeEnvironment.getApplication(), push);
        long opened = SystemClock.uptimeMillis();
        MessageCenterActivity again = SegiTestSupport.start(SegiTestSupport.nextStarted(null));
        PullToRefreshListView refresh = again.findViewById(R.id.refresh_listview);
        // its refresh starts 300 ms after the start and ends with the server's answer
        SegiTestSupport.await(() -> SystemClock.uptimeMillis() > opened + 1000 && !refresh.isPullRefreshing());
        assertEquals(2, refresh.getRefreshableView().getAdapter().getCount());
        assertEquals(View.VISIBLE, again.findViewById(R.id.RButton).getVisibility());
    }
}
