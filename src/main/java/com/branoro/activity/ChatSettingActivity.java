/*
 * Shows and edits the settings of one chat, which is either a group chat or a one-to-one contact
 * chat, as SidManager reports for sid. onCreate reads the intent extras and binds the views, then
 * afterView wires listeners and starts handleData, which loads members and team info on a
 * background thread before refreshView lays out the screen on the main thread. EventBus handlers
 * keep memberLists, members and currentMember in step with IM events, and currentMember's role
 * decides which controls dealGroupOwner shows. User actions open ActionSheets or dialogs that call
 * GroupChatManager off the main thread, and their results come back as events. The group photo
 * goes from modifyHeader through camera or gallery, then onActivityResult, cropping and
 * uploadPhoto.
 */
package com.branoro.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.WorkerThread;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.branoro.ConnectApplication;
import com.branoro.adapter.MemberViewAdapter;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.ContactBean;
import com.branoro.bean.DifferentBean;
import com.branoro.bean.GroupBean;
import com.branoro.bean.SessionBean;
import com.branoro.bean.SettingBean;
import com.branoro.bean.ToastBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.events.ClearSessionEvent;
import com.branoro.events.RecModeChangeEvent;
import com.branoro.events.SessionChangeEvent;
import com.branoro.fragment.McDialogFragment;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.AddTeamManagerEvent;
import com.branoro.im.sdk.events.GetTeamInfoEvent;
import com.branoro.im.sdk.events.GetTeamMembersEvent;
import com.branoro.im.sdk.events.GroupBulletAddEvent;
import com.branoro.im.sdk.events.GroupCreatorChangedEvent;
import com.branoro.im.sdk.events.GroupDismissEvent;
import com.branoro.im.sdk.events.RemoveTeamManagerEvent;
import com.branoro.im.sdk.events.TeamCreatedEvent;
import com.branoro.im.sdk.events.TeamInfoChangeEvent;
import com.branoro.im.sdk.events.TeamMemberAddEvent;
import com.branoro.im.sdk.events.TeamQuitEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.SessionManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMSession;
import com.branoro.im.sdk.model.LocalGroupMemberInfo;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.type.ResultType;
import com.branoro.im.sdk.type.SidType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.model.OrganizationUser;
import com.branoro.model.TeamMngExtra;
import com.branoro.rest.result.GroupExtInfo;
import com.branoro.type.OrganizationActionType;
import com.branoro.utils.AppUtil;
import com.branoro.utils.TakePhotoUtil;
import com.branoro.widget.ActionSheet;
import com.branoro.widget.HorizontalListView;
import com.branoro.widget.MideaScrollView;
import com.solrorix.dc.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Flowable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatSettingActivity extends McBaseActivity implements View.OnClickListener {

    @BindView(R.id.view_history_image)
    View view_history_image;
    @BindView(R.id.img_group_head)
    ImageView img_group_head;
    @BindView(R.id.view_history_file)
    View view_history_file;
    @BindView(R.id.view_check_chat_record)
    View view_check_chat_record;
    @BindView(R.id.img_modify_group_head)
    View img_modify_group_head;

    @BindView(R.id.group_name)
    TextView group_name;

    @BindView(R.id.view_invite_new_members)
    View view_invite_new_members;
    @BindView(R.id.view_transfer_management)
    View view_transfer_management;
    @BindView(R.id.view_chat_setting_clear)
    View view_chat_setting_clear;
    @BindView(R.id.invite_rule_note)
    TextView invite_rule_note;
    @BindView(R.id.view_chat_setting_qr)
    View view_chat_setting_qr;
    @BindView(R.id.to_change_icon)
    View to_change_icon;
    @BindView(R.id.scroll_layout)
    MideaScrollView scroll_layout;
    @BindView(R.id.text_chat_setting_permissions)
    TextView text_chat_setting_permissions;
    @BindView(R.id.text_chat_setting_type)
    TextView text_chat_setting_type;
    @BindView(R.id.text_chat_setting_member)
    TextView text_chat_setting_member;

    @BindView(R.id.view_cooperation_circle)
    View view_cooperation_circle;
    /**
     * Horizontal strip of member avatars. refreshView sets its width by hand from the member
     * count, and dealGroupOwner may replace its layout params, so its size does not come only from
     * the layout file.
     */
    @BindView(com.branoro.R.id.listView)
    HorizontalListView listView;
    @BindView(R.id.text_chat_setting_name)
    TextView text_chat_setting_name;
    @BindView(R.id.view_group_announcement)
    View view_group_announcement;
    @BindView(R.id.group_destroy)
    Button group_destroy;
    @BindView(R.id.group_quit)
    Button group_quit;
    @BindView(R.id.chat_setting_member)
    View chat_setting_member;
    @BindView(R.id.chat_setting_permissions)
    View chat_setting_permissions;

    @BindView(R.id.view_team_header)
    View view_team_header;
    @BindView(R.id.img_back)
    View img_back;
    @BindView(R.id.rl_title)
    TextView rl_title;
    /**
     * Row shown only when the stored rec mode is 1 or 2; refreshRecMode hides it for mode 0 and
     * fills tv_rec_mode with the text for the active mode.
     */
    @BindView(R.id.view_chat_setting_no_rec_mode)
    View view_chat_setting_no_rec_mode;
    @BindView(com.branoro.wrap.R.id.tv_rec_mode)
    TextView tv_rec_mode;
    /**
     * The listener on this switch is detached whenever refreshRecMode sets its state from storage
     * and is attached again afterwards, so only user toggles reach setTeamRecMode.
     */
    @BindView(R.id.switch_chat_setting_no_disturb)
    CheckBox switch_chat_setting_no_disturb;
    @BindView(R.id.rl_left_back)
    View rl_left_back;

    //置顶
    @BindView(R.id.check_stick_top)
    CheckBox check_stick_top;
    @BindView(R.id.view_stick_top)
    View view_stick_top;

    //聊天设置
    @BindView(R.id.view_chat_setting_name)
    View view_chat_setting_name;
    @BindView(R.id.chat_setting_name)
    TextView chat_setting_name;
    @BindView(R.id.view_chat_setting_top)
    View view_chat_setting_top;

    @BindView(R.id.view_chat_setting_no_disturb)
    View view_chat_setting_no_disturb;

    @BindView(com.branoro.wrap.R.id.chat_add)
    View chat_add;

    /**
     * Created in onCreate before afterView runs, because afterView attaches it to listView;
     * refreshView replaces its data each time it redraws.
     */
    MemberViewAdapter adapter;
    /**
     * Filled from the intent extras in injectExtras. sid selects the chat and its type; uid is the
     * contact's account and also the key that quitGroupOrDiscussion and clickQrcode pass to
     * SidManager; fApp is the contact's app key; refreshTeamInfo overwrites name when team info
     * arrives.
     */
    String fApp, uid, sid, name;
    /**
     * Localized strings read once in onCreate. chat_setting_person is used as a format string with
     * one integer argument, the member count.
     */
    String chat_setting_person, chat_setting_quit_group, chatsetting_quit_group,
            chat_setting_discussion_name, chat_setting_discuss_member,
            chatsetting_groupname, chatsetting_group_member, warning_create_discussion_failure;
    /**
     * Identifiers shown in the avatar strip, passed to ContactChooserActivity as the already
     * chosen people, handed to GroupMemberActivity, and removed from the invite list in
     * inviteGroup. getTeamMembers rebuilds it from storage and TeamMemberAddEvent appends to it.
     */
    private ArrayList<UserIdentifierInfo> memberLists;
    private GroupBean groupBean;
    /**
     * Request codes compared in onActivityResult to route picked, captured and cropped images; the
     * contact chooser uses the literal code 2.
     */
    private final int CAMERA_REQUEST_CODE = 0x1002, LOCAL_REQUEST_CODE = 0x1001, CROP_IMAGE_REQUEST_CODE = 0x1003;
    /**
     * Extra keys read by injectExtras; SID_EXTRA is also reused when starting GroupMemberActivity
     * and GroupAnnouncementActivity.
     */
    public static final String SID_EXTRA = "sid";
    public static final String UID_EXTRA = "uid";
    public static final String FAPP_EXTRA = "fApp";
    public static final String NAME_EXTRA = "name";
    private GroupChatManager groupManager;
    private int groupMemberCount;
    /**
     * Raw group member records with their roles. getTeamMembers reloads it, and the manager-change
     * handlers rewrite the role of the matching member in place.
     */
    private List<Member> members = new ArrayList<>();
    /**
     * Member whose account equals MapSDK.getUid(), found by getTeamMembers. While it is null,
     * dealGroupOwner shows the plain member layout, clickAnnouncement does nothing,
     * changeGroupName refuses, and modifyHeader still opens its sheet.
     */
    private Member currentMember;
    private SidManager sidManager;
    /**
     * Set in onStop and cleared in onResume; the TeamCreatedEvent handler reads it so that it
     * opens a chat only while this screen is not stopped.
     */
    private boolean isStop = false;
    String sessionKey;
    private ContactBean contactBean;

    /**
     * Also assigns sidManager, which afterView, handleData and refreshView read without assigning
     * it, so this method has to run before them. Group chats return false and use their own header
     * (rl_left_back with rl_title), whose look changes on scroll; contacts get the action bar,
     * whose title refreshView sets.
     */
    @Override
    public boolean hasActionbar() {
        sidManager = MIMClient.getManager(SidManager.class);
        return sidManager.getType(sid) != SidType.GROUPCHAT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so sid already holds its value if hasActionbar,
        // which reads it, is called during the base class setup.
        injectExtras();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_setting);
        // Binding must come before afterView and addListener, because both touch the bound fields
        // and would get nulls otherwise.
        ButterKnife.bind(this);
        chat_setting_person = getString(R.string.chat_setting_person);
        chat_setting_quit_group = getString(R.string.chat_setting_quit_group);
        chatsetting_quit_group = getString(R.string.chatsetting_quit_group);
        chat_setting_discussion_name = getString(R.string.chat_setting_discussion_name);
        chat_setting_discuss_member = getString(R.string.chat_setting_discuss_member);
        chatsetting_groupname = getString(R.string.chatsetting_groupname);
        chatsetting_group_member = getString(R.string.chatsetting_group_member);
        warning_create_discussion_failure = getString(R.string.warning_create_discussion_failure);
        // The adapter is created before afterView because afterView hands it to listView.
        adapter = new MemberViewAdapter(context);
        afterView();
        addListener();
    }

    private void addListener() {
        view_history_image.setOnClickListener(this);
        view_history_file.setOnClickListener(this);
        view_check_chat_record.setOnClickListener(this);
        img_modify_group_head.setOnClickListener(this);
        img_group_head.setOnClickListener(this);
        view_invite_new_members.setOnClickListener(this);
        chat_setting_permissions.setOnClickListener(this);
        view_cooperation_circle.setOnClickListener(this);
        img_back.setOnClickListener(this);
        view_transfer_management.setOnClickListener(this);
        view_chat_setting_clear.setOnClickListener(this);
        chat_add.setOnClickListener(this);
        chat_setting_member.setOnClickListener(this);
        view_group_announcement.setOnClickListener(this);
        group_destroy.setOnClickListener(this);
        group_quit.setOnClickListener(this);
        view_chat_setting_qr.setOnClickListener(this);
        view_chat_setting_name.setOnClickListener(this);
    }

    /**
     * Copies only the keys that are present, so any missing key leaves its field null. If fApp is
     * still empty, the organization user for uid is looked up locally and its app key is used,
     * with MIMClient.getAppKey() as the fallback when no such user is stored. None of this runs
     * when the intent carries no extras at all.
     */
    private void injectExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(UID_EXTRA))
                uid = extras.getString(UID_EXTRA);
            if (extras.containsKey(SID_EXTRA))
                sid = extras.getString(SID_EXTRA);
            if (extras.containsKey(NAME_EXTRA))
                name = extras.getString(NAME_EXTRA);
            if (extras.containsKey(FAPP_EXTRA))
                fApp = extras.getString(FAPP_EXTRA);
            if (TextUtils.isEmpty(fApp)) {
                OrganizationUser user = OrganizationUserDao.getInstance().queryForId(uid, null);
                fApp = user == null ? MIMClient.getAppKey() : user.getAppkey();
            }
        }
    }

    /**
     * Runs once from onCreate. It assigns the shared beans and managers, sets up the avatar strip,
     * shows the stored rec mode, adds the scroll header only for group chats and the stick-top
     * listener, and shows a count of 0 until handleData's background load finishes and calls
     * refreshView.
     */
    void afterView() {
        contactBean = ContactBean.getInstance(context);
        groupBean = GroupBean.getInstance(context);
        groupManager = MIMClient.getManager(GroupChatManager.class);
        memberLists = new ArrayList<>();
        sessionKey = ConfigBean.getInstance().get("user_sessionkey");
        text_chat_setting_name.setText(name);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the tapped member's card using that item's account and app key; taps are
                // ignored when sid is empty.
                UserIdentifierInfo item = (UserIdentifierInfo) parent.getAdapter().getItem(position);
                if (!TextUtils.isEmpty(sid)) {
                    Intent intent = new Intent(ChatSettingActivity.this, VCardActivity.class);
                    intent.putExtra("uid", item.getAccount());
                    intent.putExtra("appkey", item.getAppKey());
                    startActivity(intent);
                }
            }
        });
        refreshRecMode();

        if (sidManager.getType(sid) == SidType.GROUPCHAT) {
            scroll_layout.setOnScrollChangedListener(new MideaScrollView.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(int x, int y, int oldX, int oldY) {
                    if (view_team_header != null) {
                        // The title and solid background appear once the scroll offset reaches the
                        // header height minus 50dp. For example, with a 600px header and 50dp
                        // converting to 150px, the title shows from y = 450 and is cleared again
                        // above that.
                        if (y >= view_team_header.getHeight() - ScreenUtil.dip2px(ChatSettingActivity.this, 50)) {
                            // The title comes from the cached TeamInfo; if none is cached, the
                            // title text stays as it was but the background still changes.
                            TeamInfo teamInfo = SessionBean.getInstance().getTeamInfo(sid);
                            if (teamInfo != null) {
                                rl_title.setText(teamInfo.getName());
                            }
                            rl_left_back.setBackgroundColor(getResources()
                                    .getColor(com.branoro.wrap.R.color.session_title_bg));
                        } else {
                            rl_title.setText("");
                            rl_left_back.setBackgroundColor(getResources().getColor(com.branoro.wrap.R.color.transparent));
                        }
                    }
                }
            });
        }
        check_stick_top.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedChangeOnStickTop(buttonView, isChecked);
            }
        });
        // Placeholder count shown before handleData finishes; refreshView later replaces it with
        // the real size for group chats.
        text_chat_setting_member.setText(String.format(chat_setting_person, 0));

        handleData();
    }

    /**
     * Observable.empty() completes at once, so doOnTerminate runs the SettingBean write on the io
     * thread without emitting anything. bindUntilEvent(DESTROY) drops the work if the activity is
     * destroyed first. This empty-observable pattern is how several methods below move one action
     * onto a chosen thread.
     */
    void setTeamRecMode(final String teamId, final int mode) {
        io.reactivex.Observable.empty().subscribeOn(Schedulers.io())
                .compose(this.<Object>bindUntilEvent(ActivityEvent.DESTROY))
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        SettingBean.getInstance().setTeamRecMode(teamId, mode);
                    }
                })
                .subscribe();
    }

    /**
     * Maps the switch to mode 1 when checked and 0 when unchecked, and stores it under the team id
     * from the cached TeamInfo; nothing is written when no TeamInfo is cached for sid.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            TeamInfo teamInfo = SessionBean.getInstance().getTeamInfo(sid);
            if (teamInfo != null) {
                setTeamRecMode(teamInfo.getTeam_id(), isChecked ? 1 : 0);
            }
        }
    };

    /**
     * Attaches the listener before enabling the switch, so the switch can only be toggled by the
     * user once its writes are wired.
     */
    private void addCheckedChangeListener() {
        switch_chat_setting_no_disturb.setOnCheckedChangeListener(onCheckedChangeListener);
        switch_chat_setting_no_disturb.setEnabled(true);
    }

    /**
     * Disables the switch and detaches its listener, so the setChecked calls in refreshRecMode do
     * not write the mode they just read back to storage.
     */
    private void removeCheckChangeLister() {
        switch_chat_setting_no_disturb.setEnabled(false);
        switch_chat_setting_no_disturb.setOnCheckedChangeListener(null);
    }

    /**
     * Fetches extra group info from the REST client on io and shows its head photo on the main
     * thread. Failures are only logged, and report is overridden with an empty body.
     */
    void getExtInfo() {
        contactBean.getRxRestClient().getTeamExtInfo(ConnectApplication.getInstance().getBaseAppKey(), sid)
                .subscribeOn(Schedulers.io())
                .compose(this.<Result<GroupExtInfo>>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<Result<GroupExtInfo>>(getApplicationContext()) {
                    @Override
                    public void onSuccess(Result<GroupExtInfo> result) throws Exception {
                        refreshGroupHead(result.getData());
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                    }

                    @Override
                    public void report(Context context, Throwable e) {
                    }

                });
    }

    /**
     * Reads the stored mode for sid and shows it. Mode 0 unchecks the switch and hides the row;
     * mode 1 checks it and shows the mute text; mode 2 checks it and shows the aid text. Any other
     * value leaves the switch and row as they were, and only the listener is attached again.
     */
    private void refreshRecMode() {
        removeCheckChangeLister();

        int mode = SettingBean.getInstance().getRecMode(sid);

        switch (mode) {
            case 0:
                switch_chat_setting_no_disturb.setChecked(false);
                view_chat_setting_no_rec_mode.setVisibility(View.GONE);
                break;
            case 1:
                switch_chat_setting_no_disturb.setChecked(true);
                view_chat_setting_no_rec_mode.setVisibility(View.VISIBLE);
                tv_rec_mode.setText(R.string.mc_rec_mode_mute);
                break;
            case 2:
                switch_chat_setting_no_disturb.setChecked(true);
                view_chat_setting_no_rec_mode.setVisibility(View.VISIBLE);
                tv_rec_mode.setText(R.string.mc_rec_mode_aid);
                break;
        }
        addCheckedChangeListener();
    }

    /**
     * Loads the data on the io thread, then calls refreshView on the main thread. For a group it
     * runs getTeamMembers(false), then reads TeamInfo from local storage, and if none is found it
     * asks the server, whose reply arrives as GetTeamInfoEvent. For a contact the only member is
     * uid with fApp, and the stick-top state comes from the stored session. bindToLifecycle drops
     * the result after the matching lifecycle event.
     */
    private void handleData() {
        Flowable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                memberLists.clear();
                if (sidManager.getType(sid) == SidType.GROUPCHAT) {
                    getTeamMembers(false);
                    TeamInfo teamInfo = null;
                    try {
                        teamInfo = groupManager.getTeamInfoLocal(sid);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        // Inside finally, so a SQLException from the local read still ends with a
                        // server request, because teamInfo stays null in that case.
                        if (teamInfo != null) {
                            refreshTeamInfo(teamInfo);
                        } else {
                            groupManager.getTeamInfo(sid, MapSDK.getUid());
                        }
                    }
                } else if (sidManager.getType(sid) == SidType.CONTACT) {
                    UserIdentifierInfo userIdentifierInfo = UserIdentifierInfo.ConstantPool.obtain(uid, fApp);
                    memberLists.add(userIdentifierInfo);
                    // Queried on io, but refreshStickTop moves the checkbox update onto the main
                    // thread.
                    refreshStickTop(MIMClient.getManager(SessionManager.class).query(sid));
                }
                return true;
            }
        })
                .subscribeOn(Schedulers.io())
                .compose(this.<Boolean>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                               @Override
                               public void accept(Boolean aBoolean) throws Exception {
                                   refreshView();
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   MLog.e(throwable);
                               }
                           }

                );
    }

    /**
     * Lays out the screen for the chat type and fills the avatar strip. For groups, dealGroupOwner
     * then changes visibilities by role, so its settings win over those made here. For contacts,
     * most group rows are hidden and the action bar shows the contact's name.
     */
    void refreshView() {
        if (sidManager.getType(sid) == SidType.GROUPCHAT) {
            chat_setting_name.setText(chatsetting_groupname);
            text_chat_setting_type.setText(chatsetting_group_member);
            text_chat_setting_member.setText(String.format(chat_setting_person, memberLists.size()));
            group_quit.setText(chatsetting_quit_group);
            chat_add.setVisibility(View.VISIBLE);
            group_quit.setVisibility(View.VISIBLE);
            view_team_header.setVisibility(View.VISIBLE);
            view_chat_setting_top.setVisibility(View.VISIBLE);
            group_name.setText(name);
            if (!UserAppAccessBean.getInstance().hasTeamZoneAccess()) {
                view_cooperation_circle.setVisibility(View.GONE);
            }
            dealGroupOwner();
        } else if (sidManager.getType(sid) == SidType.CONTACT) {
            view_stick_top.setVisibility(View.VISIBLE);
            chat_setting_member.setVisibility(View.GONE);
            chat_setting_permissions.setVisibility(View.GONE);
            view_chat_setting_no_disturb.setVisibility(View.GONE);
            view_chat_setting_name.setVisibility(View.GONE);
            group_quit.setVisibility(View.GONE);
            text_chat_setting_member.setVisibility(View.GONE);
            view_team_header.setVisibility(View.GONE);
            view_transfer_management.setVisibility(View.GONE);
            view_chat_setting_top.setVisibility(View.GONE);
            rl_left_back.setVisibility(View.GONE);
            getCustomActionBar().setTitle(name);
            // A contact offers the create-group button only if the user may create groups at all,
            // and only when the contact's app key is either the user's own app key or one of the
            // allowed cross-app keys.
            if (!UserAppAccessBean.getInstance().hasGroupWithDepartAccess() && !UserAppAccessBean.getInstance().hasGroupAccess()) {
                chat_add.setVisibility(View.GONE);
            } else {
                List<String> keyList = UserAppAccessBean.getInstance().getGroupCrossKeyList();
                if (TextUtils.equals(MIMClient.getAppKey(), fApp) || keyList.contains(fApp)) {
                    chat_add.setVisibility(View.VISIBLE);
                } else {
                    chat_add.setVisibility(View.GONE);
                }
            }
        }
        adapter.setData(memberLists);
        adapter.notifyDataSetChanged();
        // Shrinks the strip to its members when they fit, otherwise caps it. Example with 65dp
        // converting to 195px and a 1080px display: 4 members need 780 < 885 and all show at width
        // 780. 10 members need 1950, so with the add button visible the width is (int)(1080/195 −
        // 1) = 4 items = 780px; without it the width is 1080 and (int)(1080/195) = 5 members show.
        float itemWidth = ScreenUtil.dip2px(context, 65);
        if (memberLists.size() * itemWidth < ScreenUtil.getDisplayWidth(context) - itemWidth) {
            listView.getLayoutParams().width = (int) (memberLists.size() * itemWidth);
        } else {
            if (chat_add.getVisibility() == View.VISIBLE) {
                listView.getLayoutParams().width = (int) ((int) (ScreenUtil.getDisplayWidth(context) / itemWidth - 1) * itemWidth);
            } else {
                listView.getLayoutParams().width = ScreenUtil.getDisplayWidth(context);
            }
            // The member count is taken from the width just chosen, so the adapter gets only as
            // many members as fit and the strip does not scroll past that.
            int memberSize = (int) (listView.getLayoutParams().width / itemWidth);
            ArrayList<UserIdentifierInfo> newMemberList = new ArrayList<>();
            for (int i = 0; i < memberSize; i++) {
                newMemberList.add(memberLists.get(i));
            }
            adapter.setData(newMemberList);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Posted with runOnUiThread because getTeamMembers calls this from background threads as well
     * as the main thread. Role "1" gets the destroy and transfer controls and no quit button. Role
     * "2" gets editing and invite controls and the quit button. Every other role, or no
     * currentMember, gets the member layout, where the add button depends on the team's
     * member-invite flag.
     */
    void dealGroupOwner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentMember != null
                        && TextUtils.equals(currentMember.getRole(), "1")) {
                    //群主
                    to_change_icon.setVisibility(View.VISIBLE);
                    view_transfer_management.setVisibility(View.VISIBLE);
                    group_destroy.setVisibility(View.VISIBLE);
                    group_quit.setVisibility(View.GONE);
                    chat_add.setVisibility(View.VISIBLE);
                    chat_setting_permissions.setVisibility(View.VISIBLE);
                    view_invite_new_members.setVisibility(View.VISIBLE);
                    img_modify_group_head.setVisibility(View.VISIBLE);
                } else if (currentMember != null
                        && TextUtils.equals(currentMember.getRole(), "2")) {
                    //群管理
                    to_change_icon.setVisibility(View.VISIBLE);
                    view_transfer_management.setVisibility(View.GONE);
                    group_destroy.setVisibility(View.GONE);
                    group_quit.setVisibility(View.VISIBLE);
                    chat_add.setVisibility(View.VISIBLE);
                    chat_setting_permissions.setVisibility(View.VISIBLE);
                    view_invite_new_members.setVisibility(View.VISIBLE);
                    img_modify_group_head.setVisibility(View.VISIBLE);
                } else {
                    //群成员
                    to_change_icon.setVisibility(View.GONE);
                    view_transfer_management.setVisibility(View.GONE);
                    group_destroy.setVisibility(View.GONE);
                    group_quit.setVisibility(View.VISIBLE);
                    chat_setting_permissions.setVisibility(View.GONE);
                    view_invite_new_members.setVisibility(View.GONE);
                    img_modify_group_head.setVisibility(View.GONE);

                    TeamInfo teamInfo = SessionBean.getInstance().getTeamInfo(sid);
                    if (teamInfo != null && teamInfo.isEnable_member_invite()) {
                        chat_add.setVisibility(View.VISIBLE);
                    } else {
                        chat_add.setVisibility(View.GONE);
                        // New MATCH_PARENT params replace the strip's old ones, so any layout
                        // rules they held, such as placement beside the add button, are dropped
                        // once the button is hidden.
                        listView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    }
                }
            }
        });
    }

    /**
     * Handles the reply to groupManager.getTeamMembers. For this team it reloads members from
     * storage with onlyGetLocal set to true, so no new request is sent and the request does not
     * repeat in a loop, and then redraws. hideLoading in finally also clears the loading view
     * after failures and replies for other teams.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetTeamMembersEvent event) {
        try {
            if (event.getResult() == ResultType.SUCCESS) {
                if (event.getMemberList().getTeam_id().equals(sid)) {
                    getTeamMembers(true);
                    hideLoading();
                    refreshView();
                }
            } else {
                ToastBean.getInstance().showToast(R.string.mc_hit_get_team_member_failed);
            }
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            hideLoading();
        }
    }

    /**
     * Sets the checkbox on the main thread through an empty Observable; it is checked only for a
     * stored session that is marked top. When the state changes, the listener set in afterView
     * fires and writes the same value back through updateStickTop.
     */
    void refreshStickTop(final IMSession session) {
        io.reactivex.Observable.empty().subscribeOn(AndroidSchedulers.mainThread()).compose(this.<Object>bindUntilEvent(ActivityEvent.DESTROY))
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        check_stick_top.setChecked(session != null && session.isTop());
                    }
                })
                .subscribe();
    }

    /**
     * Called from the check listener on every state change, whether the user or refreshStickTop
     * made it.
     */
    void checkedChangeOnStickTop(CompoundButton button, boolean newCheck) {
        SessionBean.getInstance().updateStickTop(sid, newCheck);
    }

    /**
     * Appends one identifier built from the event's sender, app key and nickname and redraws,
     * without reloading the list from storage; events for other teams are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamMemberAddEvent event) {
        if (event.getTeamId().equals(sid)) {
            groupMemberCount++;
            UserIdentifierInfo userIdentifierInfo = UserIdentifierInfo.ConstantPool.obtain(event.getFrom(), event.getfApp(), event.getNickName());
            memberLists.add(userIdentifierInfo);
            refreshView();
        }
    }

    /**
     * Only the first uid in the event is read. Matching entries in members and currentMember get
     * role "2". The view is not redrawn here, so the new controls appear on the next
     * dealGroupOwner call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AddTeamManagerEvent event) {
        if (event.getTeamId().equals(sid)) {
            for (int i = 0; i < members.size(); i++) {
                if (event.getUids()[0].equals(members.get(i).getAccount())) {
                    members.get(i).setRole("2");
                }
            }
        }
        if (event.getTeamId().equals(sid) && currentMember != null
                && currentMember.getAccount().equals(event.getUids()[0])) {
            currentMember.setRole("2");
        }
    }

    /**
     * Like the add handler, but it sets role "3" on the first uid's entries and also lowers
     * groupMemberCount by one for this team.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoveTeamManagerEvent event) {
        if (event.getTeamId().equals(sid)) {
            groupMemberCount--;
            for (int i = 0; i < members.size(); i++) {
                if (event.getUids()[0].equals(members.get(i).getAccount())) {
                    members.get(i).setRole("3");
                }
            }
        }
        if (event.getTeamId().equals(sid) && currentMember != null
                && currentMember.getAccount().equals(event.getUids()[0])) {
            currentMember.setRole("3");
        }
    }

    /**
     * Reply to groupManager.getTeamInfo from handleData. A failed result shows a toast whatever
     * team it was for; a success is applied only when its team id equals sid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetTeamInfoEvent event) {
        if (event.getResult() == ResultType.SUCCESS) {
            TeamInfo info = event.getTeamInfo();
            if (info.getTeam_id().equals(sid)) {
                refreshTeamInfo(event.getTeamInfo());
            }
        } else {
            ToastBean.getInstance().showToast(R.string.mc_hit_get_team_info_failed);
        }
    }

    /**
     * TextUtils.equals is used so that a null team id in the event does not throw; it simply does
     * not match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamInfoChangeEvent event) {
        if (TextUtils.equals(event.getTeamInfo().getTeam_id(), sid)) {
            refreshTeamInfo(event.getTeamInfo());
        }
    }

    /**
     * Closes this screen when its own team is dismissed, including after destroyGroup succeeds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupDismissEvent event) {
        if (event.getTeamId().equals(sid)) {
            finish();
        }
    }

    /**
     * Sheet index 0 stores mode 1 and index 1 stores mode 2, keyed by sid. Cancelling, or tapping
     * outside, stores nothing; turning the mode off goes through the switch instead.
     */
    @OnClick(R.id.view_chat_setting_no_rec_mode)
    public void selectRecMode() {
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem actionItem) {
                switch (index) {
                    case 0:
                        setTeamRecMode(sid, 1);
                        break;
                    case 1:
                        setTeamRecMode(sid, 2);
                        break;
                }
            }
        };

        ActionSheet sheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(getResources().getStringArray(R.array.mc_rec_mode))
                .setCancelableOnTouchOutside(true).setListener(listener).build();
        sheet.show();
    }

    /**
     * Moves to the main thread because handleData calls this from io. It also updates the name
     * field, so later record screens get the new name. The join mode accepts several spellings of
     * each value, and any other value leaves the permission text empty. For example, "needverify"
     * and "needVerify" both show the join-confirm text.
     */
    void refreshTeamInfo(final TeamInfo info) {
        io.reactivex.Observable.empty().subscribeOn(AndroidSchedulers.mainThread()).compose(this.<Object>bindUntilEvent(ActivityEvent.DESTROY))
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        name = info.getName();
                        group_name.setText(info.getName());
                        text_chat_setting_name.setText(info.getName());
                        String joinMode = "";
                        switch (info.getJoin_mode()) {
                            case "noVerify":
                            case "noverify":
                            case "neednoverify":
                                joinMode = getString(R.string.group_permissions_allow_anyone);
                                break;
                            case "needVerify":
                            case "needverify":
                                joinMode = getString(R.string.group_permissions_join_confirm);
                                break;
                            case "rejectAll":
                            case "rejectall":
                                joinMode = getString(R.string.group_permissions_disable_anyone);
                                break;
                        }
                        if (info.isEnable_member_invite()) {
                            invite_rule_note.setText(getString(R.string.add_member_permission_1));
                        } else {
                            invite_rule_note.setText(getString(R.string.add_member_permission_0));
                        }
                        text_chat_setting_permissions.setText(joinMode);
                        GlideUtil.loadGroupHead(img_group_head, info, true);
                    }
                })
                .subscribe();
    }

    /**
     * If the user who left is the current user, the screen closes. Otherwise the member list is
     * reloaded from storage on the app pool and redrawn on the main thread; events for other teams
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamQuitEvent event) {
        if (sid.equals(event.getTeam_id())) {
            if (event.getFrom().equals(MIMClient.getUsername())) {
                finish();
            } else {
                Flowable
                        .fromCallable(new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                getTeamMembers(true);
                                return true;
                            }
                        })
                        .subscribeOn(AppUtil.appPool())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                refreshView();
                            }
                        });
            }
        }
    }

    /**
     * Runs on the main thread, so the member lists are rebuilt where the adapter reads them, and
     * the view is then redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupCreatorChangedEvent event) {
        if (event.getTeamId().equals(sid)) {
            getTeamMembers(true);
            refreshView();
        }
    }

    /**
     * Rebuilds memberLists and members from local storage and sets currentMember. With more than
     * one stored member, or when only local data is wanted, the list is built, and the server is
     * asked only if onlyGetLocal is false. Otherwise the loading view is shown and a request is
     * sent. Example: a new group with just the user stored gives size 1, so loading is shown, and
     * the GetTeamMembersEvent reply reloads with onlyGetLocal true.
     */
    @WorkerThread
    private void getTeamMembers(boolean onlyGetLocal) {
        memberLists.clear();
        members.clear();
        try {
            LocalGroupMemberInfo memberInfo = groupManager.getLocalGroupMemberInfo(sid);
            // If the local read throws, members keeps the empty list cleared above, and the code
            // then sends the server request in the else branch.
            groupMemberCount = memberInfo.getCount();
            members = memberInfo.getMembers() == null ? Collections.<Member>emptyList() : memberInfo.getMembers();
        } catch (SQLException e) {
            MLog.e(e);
        }
        if (members != null && (members.size() > 1 || onlyGetLocal)) {
            for (Member member : members) {
                UserIdentifierInfo userIdentifierInfo = UserIdentifierInfo.ConstantPool.obtain(member.getAccount(), member.getAccountApp(), member.getNick_in_team());
                memberLists.add(userIdentifierInfo);
                if (member.getAccount().equals(MapSDK.getUid())) {
                    currentMember = member;
                    dealGroupOwner();
                }
            }
            if (!onlyGetLocal) {
                groupManager.getTeamMembers(sid, MapSDK.getUid(), "");
            }
        } else {
            showLoading();
            groupManager.getTeamMembers(sid, MapSDK.getUid(), "");
        }
    }

    /**
     * Shows the destroy button in place of the quit button.
     */
    void showDestroy() {
        group_destroy.setVisibility(View.VISIBLE);
        group_quit.setVisibility(View.GONE);
    }


    /**
     * Shows the add, change-icon and permission controls together.
     */
    void showAddView() {
        chat_add.setVisibility(View.VISIBLE);
        to_change_icon.setVisibility(View.VISIBLE);
        chat_setting_permissions.setVisibility(View.VISIBLE);
    }

    /**
     * Index 0 turns member invites off and index 1 turns them on, changing the cached TeamInfo and
     * then pushing it to the server. If no TeamInfo is cached for sid, nothing is changed or sent.
     */
    void clickInviteNewMemberSetting() {
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem actionItem) {
                final TeamInfo info = SessionBean.getInstance().getTeamInfo(sid);
                if (info != null) {
                    switch (index) {
                        case 0:
                            info.setEnable_member_invite(false);
                            break;

                        case 1:
                            info.setEnable_member_invite(true);
                            break;
                    }
                    updateTeamInfo(info);
                }
            }
        };

        ActionSheet sheet = ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(getResources().getStringArray(R.array.add_member_permission))
                .setCancelableOnTouchOutside(true).setListener(listener).build();

        sheet.show();
    }

    /**
     * Index 0 sets "noVerify", index 1 "rejectAll" and index 2 "needVerify". These are spellings
     * that refreshTeamInfo maps back to labels when the changed info returns. Nothing happens when
     * no TeamInfo is cached.
     */
    void clickGroupPermission() {
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem actionItem) {
                final TeamInfo info = SessionBean.getInstance().getTeamInfo(sid);
                if (info != null) {
                    switch (index) {
                        case 0:
                            info.setJoin_mode("noVerify");
                            break;
                        case 1:
                            info.setJoin_mode("rejectAll");
                            break;
                        case 2:
                            info.setJoin_mode("needVerify");
                            break;
                    }
                    updateTeamInfo(info);
                }
            }
        };

        ActionSheet sheet = ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(getResources().getStringArray(R.array.group_chat_permission_select))
                .setCancelableOnTouchOutside(true).setListener(listener).build();

        sheet.show();
    }

    /**
     * A missing TeamInfo is thrown as IllegalArgumentException so that it reaches the same catch
     * that logs and shows the error toast. A team without a task-management id goes to
     * OpenTeamWorkActivity; otherwise the id is stored as a plugin extra and the web plugin is
     * started by its identifier.
     */
    void clickCooperation() {
        try {
            TeamInfo teamInfo = SessionBean.getInstance().getTeamInfo(sid);
            if (teamInfo == null) {
                throw new IllegalArgumentException();
            }

            if (TextUtils.isEmpty(teamInfo.getTaskmng_id())) {
                Intent intent = new Intent(this, OpenTeamWorkActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("sid", sid);
                startActivity(intent);
            } else {
                TeamMngExtra extras = new TeamMngExtra(teamInfo.getTaskmng_id());
                extras.team();
                PluginBean.getInstance(this).createExtra(extras);
                WebHelper.intent(this).identifier("com.branoro.msd.taskManagerNew")
                        .from(From.MAIN).userAgent(UserAgentType.IMPush).start();
            }
        } catch (Exception e) {
            MLog.e(e);
            ToastBean.getInstance().showToast(R.string.error_get_team_info);
        }
    }


    void clickBack() {
        finish();
    }

    /**
     * Shows loading on subscribe, turns the path into a File and keeps it only if it exists. A
     * missing file completes the stream empty, so nothing is uploaded. The upload sends the file
     * part named "file" with the base app key and sid as form fields. On success the team head is
     * updated through the group manager and shown. doOnTerminate hides loading after success, an
     * empty stream or an error.
     */
    void uploadPhoto(String path) {
        io.reactivex.Observable.just(path)
                .subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                })
                .map(new Function<String, File>() {
                    @Override
                    public File apply(String path) throws Exception {
                        return new File(path);
                    }
                })
                .filter(new Predicate<File>() {
                    @Override
                    public boolean test(File file) throws Exception {
                        return file.exists();
                    }
                })
                .concatMap(new Function<File, ObservableSource<Result<GroupExtInfo>>>() {
                    @Override
                    public ObservableSource<Result<GroupExtInfo>> apply(File file) throws Exception {
                        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                        RequestBody appKey = RequestBody.create(MediaType.parse("multipart/form-data"), ConnectApplication.getInstance().getBaseAppKey());
                        RequestBody groupId = RequestBody.create(MediaType.parse("multipart/form-data"), sid);
                        return contactBean.getRxRestClient().uploadGroupPhoto(appKey, groupId, body);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Result<GroupExtInfo>>() {
                               @Override
                               public void accept(Result<GroupExtInfo> result) throws Exception {
                                   if (result != null && result.isSuccess()) {
                                       groupManager.updateTeamHead(sid, MIMClient.getUsername(), result.getData().getHeadPhoto());
                                       refreshGroupHead(result.getData());
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                MLog.e(throwable);
                            }
                        });
    }

    /**
     * A null result from a failed response leaves the current image in place.
     */
    void refreshGroupHead(GroupExtInfo result) {
        if (result != null) {
            GlideUtil.createGroupHead(img_group_head, result.getHeadPhoto());
        }
    }

    /**
     * Reuses GroupMemberActivity with isTransfer set to true, so the member list opens for
     * choosing a new owner.
     */
    void transferManagement() {
        Intent intent = new Intent(context, GroupMemberActivity.class);
        intent.putExtra(SID_EXTRA, sid);
        intent.putExtra("isTransfer", true);
        startActivity(intent);
    }


    /**
     * The confirm dialog is shown through McDialogFragment. On confirm the session is cleared, a
     * toast is shown, and a MessageClearEvent carrying uid is posted; cancel does nothing.
     */
    void clickClearClick() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.member_delete_sure)
                .setMessage(R.string.warning_delete_chat_history)
                .setPositiveButton(com.branoro.wrap.R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearMessagesAndSession();
                        ToastBean.getInstance().showToast(getString(R.string.chat_setting_finish_delete));
                        EventBus.getDefault().post(new MdEvent.MessageClearEvent(uid));
                    }
                })
                .setNegativeButton(R.string.cancel, null).create();
        if (alertDialog != null) {
            McDialogFragment.newInstance(alertDialog).show(getSupportFragmentManager());
        }
    }

    /**
     * Removes the session's stored messages and resets its extra data, then posts a
     * SessionChangeEvent with a null session and a ClearSessionEvent.
     */
    void clearMessagesAndSession() {
        SessionBean.getInstance().resetExtra(sid);
        final SessionChangeEvent sessionChangeEvent = new SessionChangeEvent(null);
        EventBus.getDefault().post(sessionChangeEvent);
        EventBus.getDefault().post(new ClearSessionEvent());
    }


    /**
     * From a contact the chooser creates a new group; from a group it adds members. Current
     * members are passed in as already chosen. The chooser result returns with request code 2 and
     * is handled in onActivityResult.
     */
    void clickAddChat() {
        OrganizationActionType type;
        if (sidManager.getType(sid) == SidType.CONTACT) {
            type = OrganizationActionType.CREATE_GROUP;
        } else {
            type = OrganizationActionType.ADD_MEMBER;
        }


        startActivityForResult(ContactChooserActivity
                        .intent(ChatSettingActivity.this)
                        .jids(memberLists)
                        .isChoonse(true)
                        .actionType(type)
                        .cancelAble(false).get()
                , 2);
    }

    /**
     * Only group chats open the member list; the current identifiers are passed as a Parcelable
     * list, and isRemind is set to false.
     */
    void viewMember() {
        if (sidManager.getType(sid) == SidType.GROUPCHAT) {
            Intent intent = new Intent(context, GroupMemberActivity.class);
            intent.putExtra(SID_EXTRA, sid);
            intent.putExtra("isRemind", false);
            intent.putParcelableArrayListExtra("memberLists", memberLists);
            startActivity(intent);
        }
    }

    /**
     * Only role "3" opens the announcements read-only; any other role, including "1" and "2", may
     * edit. Nothing opens until currentMember is known.
     */
    void clickAnnouncement() {
        if (currentMember != null) {
            Intent intent = new Intent(context, GroupAnnouncementActivity.class);
            intent.putExtra(SID_EXTRA, sid);
            intent.putExtra("uid", uid);
            if (TextUtils.equals(currentMember.getRole(), "3")) {
                intent.putExtra("editAble", false);
            } else {
                intent.putExtra("editAble", true);
            }
            startActivity(intent);
        }
    }

    /**
     * Asks for confirmation first; only the OK button calls destroyGroup.
     */
    void clickDestroyGroup() {
        //解散群组
        new AlertDialog
                .Builder(ChatSettingActivity.this)
                .setTitle(R.string.chatsetting_name)
                .setMessage(R.string.warning_destroy_group)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        destroyGroup();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Runs dismissTeam on io. When the dismissal arrives as a GroupDismissEvent for this team,
     * that handler closes the screen.
     */
    void destroyGroup() {
        io.reactivex.Observable.empty().subscribeOn(Schedulers.io())
                .compose(this.<Object>bindUntilEvent(ActivityEvent.DESTROY))
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        groupManager.dismissTeam(sid, MIMClient.getUsername());
                    }
                })
                .subscribe();
    }

    /**
     * The confirm dialog appears only when SidManager reports uid as a group chat; other types do
     * nothing.
     */
    void quitGroupOrDiscussion() {
        if (sidManager.getType(uid) == SidType.GROUPCHAT) {
            //退出群组
            new AlertDialog
                    .Builder(ChatSettingActivity.this)
                    .setTitle(R.string.chatsetting_name)
                    .setMessage(R.string.warning_quit_group)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            quitGroup();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    /**
     * The type is checked on uid. For a group, the cached TeamInfo's name, head info and the
     * TeamInfo itself are passed on, and nothing opens without it. For a contact, the contact's
     * own QR screen opens with uid.
     */
    void clickQrcode() {
        if (sidManager.getType(uid) == SidType.GROUPCHAT) {
            TeamInfo teamInfo = SessionBean.getInstance().getTeamInfo(sid);
            if (teamInfo != null) {
                Intent intent = new Intent(context, GroupQrCodeActivity.class);
                intent.putExtra("sid", sid);
                intent.putExtra("nameStr", teamInfo.getName());
                intent.putExtra("headInfo", teamInfo.getHeadinfo());
                intent.putExtra("teamInfo", teamInfo);
                startActivity(intent);
            }
        } else if (sidManager.getType(uid) == SidType.CONTACT) {
            Intent intent = new Intent(context, MyQrCodeActivity.class);
            intent.putExtra("uid", uid);
            startActivity(intent);
        }
    }

    /**
     * Runs leaveTeam on io. A TeamQuitEvent whose sender is the current user then closes this
     * screen.
     */
    void quitGroup() {
        io.reactivex.Observable.empty().subscribeOn(Schedulers.io())
                .compose(this.<Object>bindUntilEvent(ActivityEvent.DESTROY))
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        groupManager.leaveTeam(sid, MIMClient.getUsername());
                    }
                })
                .subscribe();
    }


    /**
     * Only roles "1" and "2" with a cached TeamInfo can rename. On submit the text is trimmed and
     * applied only if it is non-empty and differs from the current name, and then both the team
     * and the session name are updated.
     */
    void changeGroupName() {
        if (sidManager.getType(sid) == SidType.GROUPCHAT) {
            final TeamInfo teamInfo = SessionBean.getInstance().getTeamInfo(sid);
            if (teamInfo != null
                    && currentMember != null
                    && (TextUtils.equals(currentMember.getRole(), "1")
                    || TextUtils.equals(currentMember.getRole(), "2"))) {
                final TextInputLayout layout = (TextInputLayout) getLayoutInflater().inflate(R.layout.layout_dialog_edit, null);
                final EditText content = (EditText) layout.findViewById(com.branoro.wrap.R.id.content);
                final AlertDialog dialog = new AlertDialog
                        .Builder(ChatSettingActivity.this)
                        .setTitle(R.string.change_group_name)
                        .setView(layout)
                        .setPositiveButton(com.branoro.wrap.R.string.submit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String newName = content.getText().toString();
                                if (!TextUtils.isEmpty(newName.trim()) && !TextUtils.equals(newName.trim(), teamInfo.getName())) {
                                    teamInfo.setName(newName.trim());
                                    updateTeamInfo(teamInfo);
                                    SessionBean.getInstance().updateSessionNameBySid(sid, teamInfo.getName());
                                }
                            }

                        })
                        .create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        final AlertDialog alertDialog = (AlertDialog) dialog;
                        if (alertDialog != null) {
                            // The OK button starts disabled with the error shown. The watcher is
                            // added before setText, so setting the current name runs it at once; a
                            // current name of two or more characters enables OK right away.
                            layout.setError(getString(R.string.group_rename_error_txt));
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            content.addTextChangedListener(new TextWatcher() {
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                        }

                                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        }

                                        public void afterTextChanged(Editable s) {
                                            // The length check counts untrimmed text. For example,
                                            // two spaces enable OK, but the trimmed result is
                                            // empty, so submitting changes nothing.
                                            if (s.length() < 2) {
                                                layout.setError(getString(R.string.group_rename_error_txt));
                                                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                            } else {
                                                layout.setError(null);
                                                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                                            }
                                        }
                                    }
                            );
                            content.setText(teamInfo.getName());
                            // Places the cursor at the end of the name, but no later than position
                            // 15.
                            content.setSelection(Math.min(15, teamInfo.getName().length()));

                            //Show soft input
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.showSoftInput(content, InputMethodManager.SHOW_IMPLICIT);
                            }
                        }
                    }
                });

                dialog.show();
            }
        }
    }

    /**
     * Any role except "3", and also an unknown currentMember, gets the sheet. Index 0 asks for
     * camera permission and opens the camera only if it is granted, with a toast on refusal. Index
     * 1 asks for the same permission and then opens the gallery.
     */
    void modifyHeader() {
        if (currentMember == null || !TextUtils.equals(currentMember.getRole(), "3")) {
            ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                }

                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem actionItem) {
                    switch (index) {
                        case 0:
                            RxPermissionsUtils.request(ChatSettingActivity.this, Manifest.permission.CAMERA)
                                    .compose(ChatSettingActivity.this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY))
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean granted) throws Exception {
                                            if (granted) {
                                                showCamera();
                                            } else {
                                                Toast.makeText(ChatSettingActivity.this, R.string.permission_camera_failed, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                            break;
                        case 1:
                            RxPermissionsUtils.request(ChatSettingActivity.this, Manifest.permission.CAMERA)
                                    .compose(ChatSettingActivity.this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY))
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean granted) throws Exception {
                                            TakePhotoUtil.takeGallery(ChatSettingActivity.this);
                                        }
                                    });
                            break;
                    }
                }
            };

            ActionSheet sheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
                    .setCancelButtonTitle(R.string.cancel)
                    .setOtherButtonTitles(getResources().getStringArray(R.array.operation_icon))
                    .setCancelableOnTouchOutside(true).setListener(listener).build();
            sheet.show();
        }
    }


    void showCamera() {
        TakePhotoUtil.takePicture(this);
    }


    /**
     * Only RESULT_OK results are handled. Code 2 carries the chosen people as JSON: a group
     * invites them, and a contact creates a group with them, whose TeamCreatedEvent later opens
     * the new chat. A gallery pick is copied and then cropped, a camera shot goes straight to
     * cropping, and the cropped image's "image-path" is uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {//如果返回数据
            switch (requestCode) {
                case 2:
                    if (data != null && data.hasExtra("uids_identifier_json")) {
                        String nicksJson = data.getStringExtra("uids_identifier_json");
                        Type listType = new TypeToken<ArrayList<UserIdentifierInfo>>() {
                        }.getType();
                        final ArrayList<UserIdentifierInfo> items = new Gson().fromJson(nicksJson, listType);
                        if (sidManager.getType(sid) == SidType.GROUPCHAT) {
                            inviteGroup(sid, items);
                        } else if (sidManager.getType(sid) == SidType.CONTACT){
                           groupBean.createGroup(items, application.getLastUid(), application.getLastName());
                        }
                    }
                    break;

                case LOCAL_REQUEST_CODE:
                    createIconInLocal(data);
                    break;

                case CAMERA_REQUEST_CODE://拍照修改头像
                    noticeToStartCropImageActivity();
                    break;

                case CROP_IMAGE_REQUEST_CODE:
                    uploadPhoto(data.getStringExtra("image-path"));
                    break;
            }
        }
    }

    /**
     * Copies the picked content into TakePhotoUtil.USER_TEMP_FILE on io, closing both streams in
     * finally. Cropping is then started from the main thread after the copy attempt.
     */
    void createIconInLocal(final Intent data) {
        io.reactivex.Observable.empty().subscribeOn(Schedulers.io())
                .compose(this.<Object>bindUntilEvent(ActivityEvent.DESTROY))
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        InputStream is = null;
                        FileOutputStream fos = null;
                        try {
                            is = context.getContentResolver().openInputStream(
                                    data.getData());
                            fos = new FileOutputStream(new File(TakePhotoUtil.USER_TEMP_FILE));
                            TakePhotoUtil.copyStream(is, fos);
                        } catch (Exception e) {
                            MLog.e(e);
                        } finally {
                            closeQuietly(fos);
                            closeQuietly(is);
                        }
                        noticeToStartCropImageActivity();
                    }
                })
                .subscribe();
    }

    /**
     * Close errors are logged and swallowed, so the second stream is still closed when the first
     * one fails.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                MLog.e(e);
            }
        }
    }

    /**
     * Starts the crop screen on the main thread, so it can be called from the io work in
     * createIconInLocal.
     */
    void noticeToStartCropImageActivity() {
        io.reactivex.Observable.empty().subscribeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindUntilEvent(ActivityEvent.DESTROY))
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        TakePhotoUtil.startCropImage(ChatSettingActivity.this);
                    }
                })
                .subscribe();
    }

    /**
     * Pushes the changed TeamInfo to the server on the app pool; the screen changes only when
     * updated team info comes back through the events above.
     */
    void updateTeamInfo(final TeamInfo info) {
        io.reactivex.Observable.empty().subscribeOn(AppUtil.appPool())
                .compose(this.<Object>bindUntilEvent(ActivityEvent.DESTROY))
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        groupManager.updateTeamInfo(info, MIMClient.getUsername());
                    }
                })
                .subscribe();
    }

    /**
     * Removes people who are already in memberLists from the selection before calling
     * addTeamMembers, using UserIdentifierInfo.equals for the match. For example, choosing A, B
     * and C when A is already a member invites only B and C.
     */
    void inviteGroup(final String roomJid, final ArrayList<UserIdentifierInfo> items) {
        io.reactivex.Observable.empty().subscribeOn(Schedulers.io())
                .compose(this.<Object>bindUntilEvent(ActivityEvent.DESTROY))
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        List<UserIdentifierInfo> newMembers = new ArrayList<>();
                        for (UserIdentifierInfo item : items) {
                            newMembers.add(item);
                        }
                        newMembers.removeAll(memberLists);
                        groupManager.addTeamMembers(sid, MIMClient.getUsername(), newMembers, "");
                    }
                })
                .subscribe();
    }

    /**
     * Routes clicks from the views registered in addListener by view id; ids not listed here are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_setting_permissions:
                clickGroupPermission();
                break;
            case R.id.view_cooperation_circle:
                clickCooperation();
                break;

            case R.id.view_chat_setting_clear:
                //清空聊天记录
                clickClearClick();
                break;

            case R.id.group_quit:
                //退出群组或讨论组
                quitGroupOrDiscussion();
                break;

            case R.id.group_destroy:
                clickDestroyGroup();
                break;
            case R.id.view_invite_new_members:
                clickInviteNewMemberSetting();
                break;
            case R.id.img_back:
                clickBack();
                break;

            case R.id.view_transfer_management:
                transferManagement();
                break;

            case R.id.img_group_head:
            case R.id.img_modify_group_head:
                modifyHeader();
                break;
            case R.id.chat_setting_member:
                viewMember();
                break;
            case com.branoro.wrap.R.id.chat_add:
                clickAddChat();
                break;
            case R.id.view_chat_setting_qr:
                clickQrcode();
                break;
            case R.id.view_history_file:
                //文件记录
                clickFileRecord();
                break;
            case R.id.view_history_image:
                clickImageRecord();
                break;
            case R.id.view_group_announcement:
                clickAnnouncement();
                break;
            case R.id.view_check_chat_record:
                viewChatRecord();
                break;
            case R.id.view_chat_setting_name:
                changeGroupName();
                break;
        }
    }

    /**
     * Opens the chat record without a tab index; the file and image variants below pass tab 2 and
     * tab 1.
     */
    void viewChatRecord() {
        ChatRecordActivity.intent(ChatSettingActivity.this)
                .sid(sid)
                .name(name)
                .start();
    }

    /**
     * When group file sharing is supported, the group file screen opens; otherwise the chat record
     * opens on tab 2.
     */
    void clickFileRecord() {
        if (DifferentBean.getInstance().supportGroupShareFile()) {
            GroupChatFileActivity.start(ChatSettingActivity.this, sid);
        } else {
            ChatRecordActivity.intent(ChatSettingActivity.this)
                    .sid(sid)
                    .name(name)
                    .currentItem(2)
                    .start();
        }

    }

    void clickImageRecord() {
        ChatRecordActivity.intent(ChatSettingActivity.this)
                .sid(sid)
                .name(name)
                .currentItem(1)
                .start();
    }

    /**
     * Opens the new group's chat only while this screen is not stopped. isStop is set in onStop
     * and cleared only in onResume. A refused creation (no team) opens nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamCreatedEvent event) {

        if (!isStop && event.getData() != null) {
            ChatActivity.intent(ChatSettingActivity.this)
                    .uid(event.getData().getTeam_id())
                    .name(event.getData().getName()).sid(event.getData().getTeam_id())
                    .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .start();
        }
    }

    /**
     * Any rec-mode change, for any chat, re-reads the stored mode for sid and redraws the switch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecModeChangeEvent event) {
        refreshRecMode();
    }

    /**
     * Closes the screen when the current user posted a bulletin to this team.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupBulletAddEvent event) {
        if (TextUtils.equals(event.getInfo().getTeam_id(), sid) &&
                TextUtils.equals(event.getFrom(), MIMClient.getUsername())) {
            finish();
        }
    }

    /**
     * Marks the screen as stopped so that a group created from it does not open a chat while it is
     * in the background.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
    }

    /**
     * Clears the stopped flag, so a later TeamCreatedEvent can open the new group's chat.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isStop = false;
    }
}
