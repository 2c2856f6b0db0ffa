package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.branoro.ConnectApplication;
import com.branoro.activity.ChatActivity;
import com.branoro.activity.ContactChooserActivity;
import com.branoro.activity.MainActivity;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.adapter.holder.SessionAdapterHolder;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.web.PageBridge;
import com.branoro.web.WebRig;
import com.solrorix.dc.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * A module page shares itself (MideaCommon.mcShare): the contact chooser opens on the share, the
 * user picks the chat with bob and confirms, and the chat with bob then ends with the share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class ShareTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void aPagesShareReachesTheChosenChat() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        ScreensRig.bobSays("Did you see the notice?");
        WebRig.start();
        ModuleWebActivity container = WebRig.open(WebRig.page("notice.html", "<html><body>Notice</body></html>"));
        PageBridge.open(container).exec("MideaCommon", "mcShare", new JSONArray().put(new JSONObject()
                .put("title", "Lift maintenance").put("subTitle", "Friday morning").put("url", "https://portal.example/notice")));

        // the chooser the page's share starts, as the system finds and delivers it
        Intent started = ScreensRig.nextStarted(container);
        ResolveInfo target = home.getPackageManager().resolveActivity(started, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(ContactChooserActivity.class.getName(), target.activityInfo.name);
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel).setClassName(home, target.activityInfo.name);
        parcel.recycle();
        final ContactChooserActivity chooser = Robolectric.buildActivity(ContactChooserActivity.class, delivered).setup().get();

        // the recent chats, bob's chosen, the share confirmed
        chooser.findViewById(R.id.contact_session_ll).performClick();
        final SessionChooseFragment sessions = ScreensRig.await("the recent chats", new Callable<SessionChooseFragment>() {
            @Override
            public SessionChooseFragment call() {
                Object page = chooser.getSupportFragmentManager().findFragmentById(com.branoro.R.id.container);
                return page instanceof SessionChooseFragment && ((SessionChooseFragment) page).listView != null
                        && ((SessionChooseFragment) page).listView.getCount() > 0 ? (SessionChooseFragment) page : null;
            }
        });
        ListView chats = sessions.listView;
        ScreensRig.layout(chats);
        chats.performItemClick(chats.getChildAt(0), 0, 0);
        PopupWindow card = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        card.getContentView().findViewById(com.branoro.wrap.R.id.btn_sure).performClick();
        ScreensRig.await("the share sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chooser.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

        // bob's chat, opened from the messages tab, ends with the share
        home.findViewById(R.id.message_rbtn).performClick();
        final MessageFragment messages = ScreensRig.tab(home, MessageFragment.class);
        final SessionFragment list = ScreensRig.await("bob's session", new Callable<SessionFragment>() {
            @Override
            public SessionFragment call() {
                SessionFragment list = (SessionFragment) messages.getChildFragmentManager().findFragmentById(R.id.container_session);
                return list != null && list.mAdapter.getItemCount() > 0 ? list : null;
            }
        });
        RecyclerView rows = list.session_recycler.getRefreshableView();
        ScreensRig.layout(rows);
        ((SessionAdapterHolder) rows.findViewHolderForAdapterPosition(1)).item_content.performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        final ChatFragment talk = (ChatFragment) chat.getSupportFragmentManager().findFragmentById(R.id.chat_layout);
        IMMessage last = ScreensRig.await("the share in bob's chat", new Callable<IMMessage>() {
            @Override
            public IMMessage call() {
                List<IMMessage> said = talk.mChatAdapter.getMsgList();
                IMMessage last = said.isEmpty() ? null : said.get(said.size() - 1);
                return last != null && last.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_SHARE ? last : null;
            }
        });
        last.serial();
        assertEquals("Lift maintenance", last.getElementShareInfo().title);
    }
}
