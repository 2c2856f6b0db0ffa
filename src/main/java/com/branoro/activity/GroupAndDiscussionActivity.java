/*
 * Hosts the group chat list screen. onCreate reads the launch extras and resource strings, then
 * afterViews puts a GroupFragment in the group frame and wires the two tabs to swap which frame
 * and underline are shown. The more item in the action bar opens CreateGroupActivity. A
 * ConstantsCreateGroupEvent carrying a JSON user list leads to createGroupChat, which asks the
 * shared GroupBean to create the team off the main thread. A TeamCreatedEvent opens the new team's
 * chat, but only while the screen is visible.
 */
package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branoro.bean.GroupBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.event.ConstantsCreateGroupEvent;
import com.branoro.fragment.GroupFragment;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.TeamCreatedEvent;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.utils.AppUtil;
import com.branoro.utils.FragmentUtil;
import com.branoro.widget.NestRadioGroup;
import com.solrorix.dc.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.functions.Action;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 群聊、讨论组 按钮切换
 */
public class GroupAndDiscussionActivity extends McBaseActivity {
    @BindView(R.id.tabs)
    NestRadioGroup tabs;
    @BindView(R.id.my_group_frame)
    FrameLayout my_group_frame;
    @BindView(R.id.my_discussion_frame)
    FrameLayout my_discussion_frame;

    @BindView(R.id.group_line)
    View group_line;

    @BindView(R.id.discussion_line)
    View discussion_line;
    /**
     * Launch extras read in onCreate: quantity is handed to GroupFragment.newInstance, and
     * isShowMore decides, together with access rights, whether the more menu item appears.
     */
    boolean isLm;
    int quantity;
    boolean isShowMore = true;

    public static final int RQC_CREATE_GROUP = 1010;

    String groupchat;
    String group_title;
    String discussion_add;
    String group_add;
    String mc_create_group_chat; // 群组讨论
    /**
     * False from onResume until onStop. The TeamCreatedEvent handler opens a chat only while it is
     * false, so a team created while the screen is in the background does not launch a chat on
     * top.
     */
    private boolean isStop = false;
    /**
     * Obtained in afterViews; createGroupChat uses it, so group creation must not be triggered
     * before onCreate has run.
     */
    GroupBean groupBean;
    private String[] groups;
    private GroupFragment groupFragment;

    // 创建讨论组
    void createGroupChat(final ArrayList<UserIdentifierInfo> fromDatas) {
        // An empty Observable completes as soon as it is subscribed, so doOnTerminate runs once on
        // the AppUtil.appPool() scheduler. This moves the createGroup call off the main thread,
        // and bindUntilEvent ties the chain to the activity's lifetime.
        Observable.empty()
                .subscribeOn(AppUtil.appPool())
                .compose(this.<Object>bindUntilEvent(ActivityEvent.DESTROY))
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // The creator's display name comes from the application object, sent
                        // alongside the logged-in username from MIMClient.
                        String name = application.getLastName();
                        groupBean.createGroup(fromDatas, MIMClient.getUsername(), name);
                    }
                })
                .subscribe();
    }

    /**
     * Opens the new team's chat only while this screen is in the foreground; events that arrive
     * after onStop are ignored, and a refused creation (no team) opens nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamCreatedEvent event) {
        if (!isStop && event.getData() != null) {
            // The team id is passed both as the chat uid and as its sid.
            ChatActivity.intent(this).uid(event.getData().getTeam_id()).name(event.getData().getName()).sid(event.getData().getTeam_id()).rollback(1).start();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConstantsCreateGroupEvent event) {
        // A null payload is ignored, so no group is created.
        String jsonUsers = event.getJson();
        if (jsonUsers != null) {
            // The anonymous TypeToken subclass keeps the generic element type that ArrayList.class
            // would lose to erasure, so Gson builds UserIdentifierInfo objects.
            Type type = new TypeToken<ArrayList<UserIdentifierInfo>>() {
            }.getType();
            ArrayList<UserIdentifierInfo> data = new Gson().fromJson(jsonUsers, type);
            createGroupChat(data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_discussion);
        ButterKnife.bind(this);
        // Defaults are isLm false, quantity 0 and isShowMore true, so a plain launch shows the
        // more item, subject to access rights.
        isLm = getIntent().getBooleanExtra("isLm", false);
        quantity = getIntent().getIntExtra("quantity", 0);
        isShowMore = getIntent().getBooleanExtra("isShowMore", true);
        groupchat = getString(R.string.groupchat);
        group_title = getString(R.string.group_title);
        discussion_add = getString(R.string.discussion_add);
        group_add = getString(R.string.group_add);
        mc_create_group_chat = getString(R.string.mc_create_group_chat);
        // Runs after ButterKnife.bind so the bound views exist, and after the strings load because
        // it uses groupchat and mc_create_group_chat.
        afterViews();
    }

    void afterViews() {
        getCustomActionBar().setTitle(groupchat);
        getCustomActionBar().showBottomLine(true);
        groupBean = GroupBean.getInstance(context);
        groups = new String[]{mc_create_group_chat};
        groupFragment = GroupFragment.newInstance(false, quantity);
        // Only the group frame receives a fragment here; the tab listener below changes visibility
        // only.
        FragmentUtil.replaceFragment(getSupportFragmentManager(), groupFragment, R.id.my_group_frame);
        tabs.setOnCheckedChangeListener(new NestRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(NestRadioGroup group, int checkedId) {
                // Frames switch with GONE so the hidden one takes no space. Underlines switch with
                // INVISIBLE so both keep their slot and the tab row does not shift. Any other
                // checked id leaves everything unchanged.
                switch (checkedId) {
                    case R.id.tab1:
                        my_group_frame.setVisibility(View.VISIBLE);
                        my_discussion_frame.setVisibility(View.GONE);
                        group_line.setVisibility(View.VISIBLE);
                        discussion_line.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.tab2:
                        my_group_frame.setVisibility(View.GONE);
                        my_discussion_frame.setVisibility(View.VISIBLE);
                        group_line.setVisibility(View.INVISIBLE);
                        discussion_line.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.group_and_discussion, menu);
        // The id comes from com.branoro.wrap.R, so it must match the id used in the
        // group_and_discussion menu.
        MenuItem createGroupChat = menu.findItem(com.branoro.wrap.R.id.action_more);
        // Visible only when isShowMore is true and the user has at least one of the two group
        // rights; for example, isShowMore true with neither right hides it.
        createGroupChat.setVisible(isShowMore && (UserAppAccessBean.getInstance().hasGroupAccess() || UserAppAccessBean.getInstance().hasGroupWithDepartAccess()));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case com.branoro.wrap.R.id.action_more:
                // Opens group creation for a result under RQC_CREATE_GROUP, with a from extra of
                // CONSTANTS.
                startActivityForResult(new Intent(context, CreateGroupActivity.class).putExtra("from", "CONSTANTS"), RQC_CREATE_GROUP);
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on resume rather than on start, so events arriving between onStart and onResume
        // are still ignored.
        isStop = false;
    }
}
