/*
 * Shows one team's announcement and lets permitted users edit and publish it. onCreate reads the
 * team id, edit permission and optional member list from the extras, then afterViews locks the
 * input and requests the current bulletin off the main thread; GetTeamBulletinEvent fills in the
 * text, author and date. Edit switches the menu to publish, and publish sends a new BulletinInfo.
 * When this user's own bulletin is saved, GroupBulletAddEvent posts a ChatAtEvent that mentions
 * every other member, fetching the member list first if none was passed in, and then closes the
 * screen.
 */
package com.branoro.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.events.ChatAtEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.GetTeamBulletinEvent;
import com.branoro.im.sdk.events.GetTeamMembersEvent;
import com.branoro.im.sdk.events.GroupBulletAddEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.BulletinInfo;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.type.ResultType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.util.SystemUtil;
import com.branoro.model.OrganizationUser;
import com.branoro.utils.AppUtil;
import com.solrorix.dc.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.functions.Action;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupAnnouncementActivity extends McBaseActivity {
    @BindView(R.id.input)
    EditText input;
    @BindView(R.id.word_number)
    TextView word_number;
    GroupChatManager groupChatManager;
    /**
     * editAble comes from the extras and, when false, hides both menu actions. showPublish
     * switches the menu from edit to publish once clickEdit runs.
     */
    boolean editAble;
    boolean showPublish = false;
    /**
     * Set once this user's own bulletin is saved. It links that success to a later
     * GetTeamMembersEvent so the mention is sent once; sendAnnounce clears it.
     */
    boolean sendTeamBulletin = false;
    /**
     * Optional member list from the extras. When it is absent or empty, members are fetched before
     * sending the mention.
     */
    ArrayList<Member> members;
    /**
     * Blocks repeated publish taps. It is reset only by a failed GroupBulletAddEvent, since
     * success finishes the screen.
     */
    boolean clickAble = true;
    public static final String SID_EXTRA = "sid";
    public static final String EDIT_ABLE_EXTRA = "editAble";
    public static final String MEMBERS_EXTRA = "members";
    public static final String UID_EXTRA = "uid";
    String sid;
    String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_announcement);
        ButterKnife.bind(this);
        // Each extra is read only if present, so missing ones keep their defaults: sid and uid
        // null, editAble false, members null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(SID_EXTRA))
                sid = bundle.getString(SID_EXTRA);
            if (bundle.containsKey(EDIT_ABLE_EXTRA))
                editAble = bundle.getBoolean(EDIT_ABLE_EXTRA);
            if (bundle.containsKey(MEMBERS_EXTRA)) {
                members = (ArrayList<Member>) bundle.getSerializable(MEMBERS_EXTRA);
            }
            if (bundle.containsKey(UID_EXTRA)) {
                uid = bundle.getString(UID_EXTRA);
            }
        }
        afterViews();
    }

    void afterViews() {
        groupChatManager = MIMClient.getManager(GroupChatManager.class);
        getCustomActionBar().setTitle(getString(R.string.chat_setting_group_announcements));
        getCustomActionBar().showBottomLine(true);
        // The input starts read-only; clickEdit makes it focusable again.
        input.setFocusable(false);
        input.setFocusableInTouchMode(false);
        getTeamBulletin();
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current text length through the announcement_count_limit format; for
                // example, five characters give 5. Loading a bulletin also fires this, but
                // refreshAnnouncement then overwrites it with the author and date.
                word_number.setText(String.format(getString(R.string.announcement_count_limit),
                        input.getText().toString().length()));
            }
        });
    }

    void getTeamBulletin() {
        // Uses the same empty-Observable pattern, so the request runs once on the app pool. Its
        // return value is unused; the screen is updated only by the GetTeamBulletinEvent handler.
        Observable.empty()
                .subscribeOn(AppUtil.appPool())
                .compose(this.<Object>bindUntilEvent(ActivityEvent.DESTROY))
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        groupChatManager.getTeamBulletin(sid, MapSDK.getUid(), 1, 1);
                    }
                })
                .subscribe();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetTeamBulletinEvent event) {
        // Any result other than FAIL counts as success, including a null bulletin, which
        // refreshAnnouncement shows as the no-announcement hint.
        if (event.getResult() == ResultType.FAIL) {
            Toast.makeText(this, R.string.mc_hit_get_annotation_failed, Toast.LENGTH_SHORT).show();
        } else {
            refreshAnnouncement(event.getBulletinInfo());
        }
    }

    void refreshAnnouncement(BulletinInfo info) {
        if (info != null && info.getContent() != null && info.getContent().length() > 0) {
            input.setText(info.getContent());
            // The author is shown by display name when found in the local organization user table,
            // otherwise by raw account.
            OrganizationUser organizationUser = OrganizationUserDao.getInstance().searchUserByUid(info.getAccount(), null);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd",
                    Locale.getDefault());
            // updated_at is in seconds. The L suffix makes the product long, so the milliseconds
            // value does not overflow int.
            String summary = sdf.format(new Date(info.getUpdated_at() * 1000L));
            if (organizationUser != null) {
                word_number.setText(organizationUser.getCn() + "  " + summary);
            } else {
                word_number.setText(info.getAccount() + "  " + summary);
            }
        } else {
            input.setHint(R.string.mc_hit_no_annotation);
            word_number.setText("");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetTeamMembersEvent event) {
        // Acts only while sendTeamBulletin is set, so member lists arriving at other times send no
        // mention.
        if (event.getResult() == ResultType.SUCCESS) {
            if (sendTeamBulletin) {
                sendAnnounce((ArrayList<Member>) event.getMemberList().getMemberList());
            }
        }
    }

    void sendAnnounce(ArrayList<Member> members) {
        if (members != null) {
            // @ every member except the current user
            String[] atUids = new String[members.size() - 1];
            String[] atAppKeys = new String[members.size() - 1];
            int j = 0;
            for (int i = 0; i < members.size(); i++) {
                if (!MapSDK.getUid().equals(members.get(i).getAccount())){
                    atUids[j] = members.get(i).getAccount();
                    atAppKeys[j] = members.get(i).getAccountApp();
                    j++;
                }
            }
            EventBus.getDefault().post(new ChatAtEvent(input.getText().toString(), atUids, atAppKeys));
            // Cleared so a later member event cannot post the mention again.
            sendTeamBulletin = false;
            Toast.makeText(this, R.string.mc_post_annotation_success, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupBulletAddEvent event) {
        // Every successful add updates the text, but only a bulletin sent by this user leads to
        // the mention. A success without info falls to the failure branch.
        if (event.getResult() == ResultType.SUCCESS && event.getInfo() != null) {
            input.setText(event.getInfo().getContent());
            if (TextUtils.equals(event.getFrom(), MapSDK.getUid())) {
                sendTeamBulletin = true;
                // An empty announcement closes the screen without notifying members.
                if (event.getInfo() != null && event.getInfo().getContent() != null && event.getInfo().getContent().length() == 0) {
                    finish();
                } else {
                    // Members passed at launch are used directly. Otherwise they are fetched, and
                    // sendAnnounce runs from the GetTeamMembersEvent handler.
                    if (members != null && members.size() > 0) {
                        sendAnnounce(members);
                    } else {
                        getTeamMember(event.getTeamId());
                    }
                }
            }
        } else {
            Toast.makeText(this, R.string.mc_post_annotation_failed, Toast.LENGTH_SHORT).show();
            clickAble = true;
        }
    }

    void getTeamMember(final String sid) {
        Observable.empty()
                .subscribeOn(AppUtil.appPool())
                .compose(this.<Object>bindUntilEvent(ActivityEvent.DESTROY))
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // The team id here comes from the GroupBulletAddEvent, not from the sid
                        // extra.
                        groupChatManager.getTeamMembers(sid, MapSDK.getUid(), "");
                    }
                })
                .subscribe();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.group_announcement, menu);
        MenuItem action_edit = menu.findItem(R.id.action_edit);
        MenuItem action_publish = menu.findItem(R.id.action_publish);
        action_publish.setTitle(getString(R.string.group_announcement_publish));
        // This reruns after clickEdit invalidates the menu, swapping edit for publish; editAble
        // false then hides both.
        if (showPublish) {
            action_edit.setVisible(false);
            action_publish.setVisible(true);
        } else {
            action_edit.setVisible(true);
            action_publish.setVisible(false);
        }
        if (!editAble) {
            action_edit.setVisible(false);
            action_publish.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_edit:
                clickEdit();
                break;
            case R.id.action_publish:
                // Further publish taps are ignored until the previous attempt fails.
                if (clickAble) {
                    clickAble = false;
                    clickPublish();
                }
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    void clickEdit() {
        if (editAble) {
            // Setting showPublish before invalidateOptionsMenu makes the rebuilt menu offer
            // publish. The cursor moves to the end, and the counter switches from author and date
            // back to character count.
            showPublish = true;
            getCustomActionBar().invalidateOptionsMenu();
            input.setFocusableInTouchMode(true);
            input.setFocusable(true);
            input.requestFocus();
            input.setSelection(input.getText().length());
            word_number.setText(String.format(getString(R.string.announcement_count_limit),
                    input.getText().toString().length()));
            SystemUtil.showSoftInput(this, input);
        }
    }

    void clickPublish() {
        BulletinInfo info = new BulletinInfo();
        // Math.random() lies in [0, 1), so after the int cast the id falls between 1000 and 9999.
        info.setBulletin_id((int)(Math.random() * 9000 + 1000));
        info.setTeam_id(sid);
        info.setAccount(MapSDK.getUid());
        info.setSubject(null);
        info.setContent(input.getText().toString());
        info.setTag(null);
        addTeamBulletin(info);
    }

    void addTeamBulletin(final BulletinInfo info) {
        // Runs the add request on the app pool; the screen reacts only through the
        // GroupBulletAddEvent handler.
        Observable.empty()
                .subscribeOn(AppUtil.appPool())
                .compose(this.<Object>bindUntilEvent(ActivityEvent.DESTROY))
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        String name = application.getLastName();
                        groupChatManager.addTeamBulletin(sid, MapSDK.getUid(), info);
                    }
                })
                .subscribe();
    }
}
