package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.branoro.ConnectApplication;
import com.branoro.activity.ChatRecordActivity;
import com.branoro.activity.ChatSettingActivity;
import com.branoro.activity.ContactChooserActivity;
import com.branoro.activity.MainActivity;
import com.branoro.adapter.ChatRecordFileAdapter;
import com.branoro.adapter.holder.ChatRecordFileHolder;
import com.branoro.adapter.holder.ChatRecordStickyHolder;
import com.branoro.im.sdk.model.IMMessage;
import com.solrorix.dc.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * A group's files, from its settings screen: the file bob shared lists with its name and size,
 * under the month it was shared in. In edit mode, select-all forwards every file the list has
 * loaded, and a file unchecked after it is left out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class GroupFilesTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void aGroupsSharedFilesListByMonthAndSelectAllForwardsEveryLoadedOneButAnUncheckedOne() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        String teamId = ScreensRig.group("Files", "bob");
        ScreensRig.bobSends(new JSONObject().put("toId", teamId).put("sId", teamId).put("scene", "team_g").put("type", 1).put("subType", 7)
                .put("body", new JSONObject().put("taskId", "minutes-task").put("fName", "minutes.pdf").put("fSize", 2048).toString()));
        ChatSettingActivity settings = ScreensRig.groupSettings(home, teamId, "Files");

        settings.findViewById(R.id.view_history_file).performClick();
        final ChatRecordActivity record = Robolectric.buildActivity(ChatRecordActivity.class, ScreensRig.nextStarted(settings)).setup().get();
        final ChatRecordFileFragment tab = ScreensRig.await("the shared files", new Callable<ChatRecordFileFragment>() {
            @Override
            public ChatRecordFileFragment call() {
                for (Fragment page : record.getSupportFragmentManager().getFragments()) {
                    if (page instanceof ChatRecordFileFragment && ((ChatRecordFileFragment) page).mRecyclerView.getAdapter().getItemCount() > 1) {
                        return (ChatRecordFileFragment) page;
                    }
                }
                return null;
            }
        });
        RecyclerView files = tab.mRecyclerView;
        ScreensRig.layout(files);
        String month = new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(new Date());
        assertEquals(month, ((ChatRecordStickyHolder) files.findViewHolderForAdapterPosition(0)).title.getText().toString());
        ChatRecordFileHolder file = (ChatRecordFileHolder) files.findViewHolderForAdapterPosition(1);
        assertEquals("minutes.pdf", file.name.getText().toString());
        assertEquals("2.0KB", file.size.getText().toString());

        // a further page of two files, as a scroll to the list's end loads it
        final ChatRecordFileAdapter adapter = (ChatRecordFileAdapter) files.getAdapter();
        IMMessage minutes = (IMMessage) adapter.getItemList().get(1).obj;
        IMMessage agenda = minutes.clone();
        tab.refreshMessageListUI(new ArrayList<>(Arrays.asList(agenda, minutes.clone())), true);
        ScreensRig.await("the second page", () -> adapter.getItemCount() == 4);
        tab.switchMode();
        tab.selectButton.performClick();
        assertEquals(3, forwarded(tab).size());

        ScreensRig.layout(files);
        files.findViewHolderForAdapterPosition(3).itemView.performClick();
        adapter.notifyDataSetChanged();
        ScreensRig.layout(files);
        assertFalse(((ChatRecordFileHolder) files.findViewHolderForAdapterPosition(3)).checkbox.isChecked());
        List<?> picked = forwarded(tab);
        assertEquals(2, picked.size());
        assertSame(minutes, picked.get(0));
        assertSame(agenda, picked.get(1));
    }

    /** The files the forward button hands to the contact chooser. */
    private static List<?> forwarded(ChatRecordFileFragment tab) {
        tab.btnTransmit.performClick();
        Intent chooser = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(ContactChooserActivity.class.getName(), chooser.getComponent().getClassName());
        return (List<?>) chooser.getSerializableExtra(ContactChooserActivity.MESSAGES_EXTRA);
    }
}
