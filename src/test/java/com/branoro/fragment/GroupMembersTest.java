package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.branoro.ConnectApplication;
import com.branoro.activity.ChatSettingActivity;
import com.branoro.activity.GroupMemberActivity;
import com.branoro.activity.MainActivity;
import com.branoro.adapter.GroupMemberAdapter;
import com.branoro.model.GroupMemberSortModel;
import com.handmark.pulltorefresh.library.PullToRefreshStickyListHeadersListView;
import com.solrorix.dc.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.Callable;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * A group's members, from its settings screen: the owner removes a member (confirming it; the open
 * list drops her once the server has answered), makes one a manager and hands the group to another;
 * the settings then show her a plain member, and a member's phone is told each change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class GroupMembersTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    /** The list of the member screen the settings started, once it shows this many members. */
    private static StickyListHeadersListView members(ChatSettingActivity settings, final int count) throws Exception {
        GroupMemberActivity screen = Robolectric.buildActivity(GroupMemberActivity.class, ScreensRig.nextStarted(settings)).setup().get();
        final StickyListHeadersListView list = ((PullToRefreshStickyListHeadersListView) screen.findViewById(R.id.group_member_list)).getRefreshableView();
        return ScreensRig.await(count + " members", new Callable<StickyListHeadersListView>() {
            @Override
            public StickyListHeadersListView call() {
                return list.getAdapter().getCount() == count ? list : null;
            }
        });
    }

    /** The row of this member, as the list shows it. */
    private static View row(StickyListHeadersListView list, String uid) {
        GroupMemberAdapter adapter = (GroupMemberAdapter) list.getAdapter();
        List<GroupMemberSortModel> rows = adapter.getDatas();
        for (int i = 0; i < rows.size(); i++) {
            if (uid.equals(rows.get(i).getMember().getAccount())) {
                return adapter.getView(i, null, list.getWrappedList());
            }
        }
        throw new AssertionError(uid + " not listed");
    }

    /** The role of this member on the list (null: not listed). */
    private static String role(StickyListHeadersListView list, String uid) {
        for (GroupMemberSortModel row : ((GroupMemberAdapter) list.getAdapter()).getDatas()) {
            if (uid.equals(row.getMember().getAccount())) {
                return row.getMember().getRole();
            }
        }
        return null;
    }

    /** The body of the group's notice of this kind among these messages. */
    private static JSONObject notice(JSONArray held, String teamId, int subType) throws Exception {
        for (int i = 0; i < held.length(); i++) {
            JSONObject msg = held.getJSONObject(i);
            if (teamId.equals(msg.optString("sId")) && msg.optInt("type") == 2 && msg.optInt("subType") == subType) {
                return new JSONObject(msg.getString("body"));
            }
        }
        throw new AssertionError("no notice " + subType + " in " + held);
    }

    @Test
    public void theOwnerRemovesPromotesAndHandsOver() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        String teamId = ScreensRig.group("Crew", "bob", "carol", "dave");
        final ChatSettingActivity settings = ScreensRig.groupSettings(home, teamId, "Crew");

        settings.findViewById(R.id.chat_setting_member).performClick();
        final StickyListHeadersListView listed = members(settings, 4);
        row(listed, "dave").findViewById(R.id.delete_member).performClick();
        ScreensRig.confirm();
        // the open list drops dave once the server has answered (only dave's phone is told)
        ScreensRig.await("dave gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return role(listed, "dave") == null;
            }
        });
        row(listed, "carol").findViewById(R.id.set_admin).performClick();
        ScreensRig.await("carol a manager", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2".equals(role(listed, "carol"));
            }
        });

        settings.findViewById(R.id.view_transfer_management).performClick();
        View bob = row(members(settings, 3), "bob");
        assertEquals(View.GONE, bob.findViewById(R.id.delete_member).getVisibility());
        bob.findViewById(R.id.member_layout).performClick();
        ScreensRig.confirm();
        ScreensRig.await("bob the owner, alice a plain member", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(role(listed, "bob")) && settings.findViewById(R.id.group_quit).getVisibility() == View.VISIBLE;
            }
        });
        assertFalse(settings.isFinishing());

        // bob's phone, off meanwhile, is told each change
        JSONArray held = ScreensRig.heldFor("bob", "bob-pass-2");
        assertEquals("dave", notice(held, teamId, 5).getJSONArray("targets").getString(0));
        assertEquals("carol", notice(held, teamId, 7).getJSONArray("accounts").getString(0));
        assertEquals("bob", notice(held, teamId, 6).getString("to"));
    }
}
