/*
 * Lets a group member whose role is "1" or "2" open a task-management team for a group chat.
 * onCreate reads the extras and asks GroupChatManager for the member list on a background pool.
 * The GetTeamMembersEvent handler stores that list and sets the button from the caller's role. A
 * click builds team and member JSON on the pool and calls createTeam synchronously, then has the
 * group manager record the returned team id. The UpdateTeamTaskmngEvent handler updates the cached
 * TeamInfo, picks a plugin extra from `from`, opens the task web page and finishes.
 */
package com.branoro.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.branoro.bean.SessionBean;
import com.branoro.bean.TeamBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.GetTeamMembersEvent;
import com.branoro.im.sdk.events.TeamInfoChangeEvent;
import com.branoro.im.sdk.events.UpdateTeamTaskmngEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.type.ResultType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.model.OrganizationUser;
import com.branoro.model.TeamMngExtra;
import com.branoro.rest.result.CreateTeamResult;
import com.branoro.utils.AppUtil;
import com.solrorix.dc.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.functions.Action;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class OpenTeamWorkActivity extends McBaseActivity{

    /**
     * Intent extra keys read by injectExtras: sid is the group id used in every request, name
     * becomes the team name, and from picks the plugin extra after success.
     */
    public static final String SID_EXTRA = "sid";
    public static final String NAME_EXTRA = "name";
    public static final String FROM_EXTRA = "from";

    /**
     * Stays usable only after the member list arrives and the caller's role is "1" or "2".
     */
    @BindView(R.id.ok_btn)
    Button okButton;

    private Gson mGson = new Gson();

    private String sid;
    private String name;
    private TeamBean teamBean;
    private GroupChatManager groupManager;

    /**
     * Stays 0 when the extra is absent, which leads to the plain team extra in the update handler.
     */
    private int from;

    /**
     * Replaced as a whole by the event's list and read later by openTeamWork on a pool thread.
     */
    private List<Member> members = new ArrayList<>();
    private Member currentMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_team_work);
        ButterKnife.bind(this);

        injectExtras();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Observable.empty completes at once, so doOnTerminate runs the action on
                // AppUtil.appPool and keeps the blocking REST call in openTeamWork off the main
                // thread.
                Observable.empty().subscribeOn(AppUtil.appPool()).doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        showLoading();
                        openTeamWork();
                    }
                }).subscribe();
            }
        });

        getCustomActionBar().setTitle(getString(R.string.label_open_team_work));
        getCustomActionBar().showBottomLine(true);
        // Supplies the REST client that openTeamWork uses for createTeam.
        teamBean = TeamBean.getInstance("https://app.example/taskmng/");
        groupManager = MIMClient.getManager(GroupChatManager.class);

        // Must come after groupManager is assigned, because the request goes through it.
        getTeamMembers();
    }

    /**
     * Each key is read only if present, so missing extras leave sid and name null and from 0.
     */
    private void injectExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(SID_EXTRA)) {
                sid = bundle.getString(SID_EXTRA);
            }
            if (bundle.containsKey(NAME_EXTRA)) {
                name = bundle.getString(NAME_EXTRA);
            }
            if (bundle.containsKey(FROM_EXTRA)) {
                from = bundle.getInt(FROM_EXTRA);
            }
        }
    }

    /**
     * The result comes back as a GetTeamMembersEvent, where the loading started here is hidden;
     * the stream is disposed once the activity reaches DESTROY.
     */
    private void getTeamMembers() {
        showLoading();
        Observable.empty().subscribeOn(AppUtil.appPool()).compose(bindUntilEvent(ActivityEvent.DESTROY)).
                doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        groupManager.getTeamMembers(sid, MapSDK.getUid(), "");
                    }
                }).subscribe();
    }

    /**
     * Loading is hidden for every result, but a list is kept only when its team id equals sid, so
     * replies for other groups are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetTeamMembersEvent event) {
        hideLoading();
        if (event.getResult() == ResultType.SUCCESS) {
            if (event.getMemberList().getTeam_id().equals(sid)) {
                members = event.getMemberList().getMemberList();
                // 获取自己的权限
                for(Member member : members) {
                    if(member.getAccount().equals(MapSDK.getUid())) {
                        currentMember = member;
                        updateOpenButton();
                    }
                }
            }
        } else {
            ToastBean.getInstance().showToast(R.string.get_member_error);
        }
    }

    /**
     * Role "1" or "2" enables the button with the normal label; any other role, for example "3",
     * disables it and shows the role-requirement label.
     */
    void updateOpenButton() {
        if (TextUtils.equals(currentMember.getRole(), "1") || TextUtils.equals(currentMember.getRole(), "2")) {
            okButton.setEnabled(true);
            okButton.setText(R.string.label_open_team_work);
        } else {
            okButton.setEnabled(false);
            okButton.setText(R.string.label_open_team_work_role);
        }
    }

    /**
     * Runs on the pool thread; any failure, including a rejected response, ends in the catch block
     * with a toast.
     */
    private void openTeamWork() {
        try {
            List<TeamMember> currentGroup = new ArrayList<>();
            for (Member member : members) {
                if(member != null){
                    TeamMember user = new TeamMember();
                    user.setUserId(member.getAccount());
                    // Members with no local organization record are left out, so 5 members with 2
                    // unknown locally send 3 entries.
                    OrganizationUser organizationUser = OrganizationUserDao.getInstance().searchUserByUid(member.getAccount(), member.getAccountApp());
                    if (organizationUser != null) {
                        // This local name shadows the field only inside the loop; the team name
                        // set below still comes from the intent extra.
                        String name = organizationUser.getCn();
                        user.setUserName(name);
                        currentGroup.add(user);
                    }
                }
            }

            TeamTaskmngInfo teamInfo = new TeamTaskmngInfo();
            teamInfo.setTeamName(name);
            teamInfo.setCreateUserId(MapSDK.getCurrentUser().getUid());
            teamInfo.setCreateUserName(MapSDK.getCurrentUser().getName());

            // Gson serializes fields by reflection, so both icon flags are sent as 1 even though
            // they have no accessors.
            String info = mGson.toJson(teamInfo);
            String teamMember = mGson.toJson(currentGroup);

            MLog.i(info);
            MLog.i(teamMember);
            // execute() runs the call synchronously and blocks this pool thread until the server
            // answers.
            Response<CreateTeamResult> response = teamBean.getRestClient()
                    .createTeam(info, teamMember, sid, MapSDK.getAccessToken()).execute();
            // Success needs an HTTP success code, a body and body.isSuccess(); anything else
            // throws so the catch block reports open_fail.
            if(response != null && response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                // Loading stays visible on this path until the UpdateTeamTaskmngEvent handler
                // hides it.
                groupManager.updateTeamTaskmng(sid, MapSDK.getUid(), response.body().getTeamId());
            } else {
                throw new IllegalArgumentException(getString(R.string.open_fail));
            }
        } catch (Exception e) {
            MLog.e(e);
            hideLoading();
            ToastBean.getInstance().showToast(e.getMessage());
        }
    }

    /**
     * A non-empty taskmng id in the event marks success; an empty one shows open_fail with the
     * server's error message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateTeamTaskmngEvent event) {
        hideLoading();
        if (!TextUtils.isEmpty(event.getTaskmng_id())) {
            // 跟新更新一下本地群值
            TeamInfo teamInfo = SessionBean.getInstance().getTeamInfo(event.getId());
            teamInfo.setHideTeamTips(true);
            teamInfo.setTaskmng_id(event.getTaskmng_id());
            EventBus.getDefault().post(new TeamInfoChangeEvent(teamInfo));
            ToastBean.getInstance().showToast(R.string.open_success);

            // from 4 builds a new-task extra, 5 a new-share extra, and any other value, including
            // the default 0, the team view.
            TeamMngExtra extra = new TeamMngExtra(teamInfo.getTaskmng_id());
            if (from == 4) {
                extra.newTask();
                PluginBean.getInstance(this).createExtra(extra);

            } else if(from == 5) {
                extra.newShare();
                PluginBean.getInstance(this).createExtra(extra);
            } else {
                extra.team();
                PluginBean.getInstance(this).createExtra(extra);
            }

            // Opens the task-manager web plugin, then finish() removes this screen so back does
            // not return to it.
            WebHelper.intent(this).identifier("com.branoro.msd.taskManagerNew")
                    .from(From.MAIN).userAgent(UserAgentType.IMPush).start();
            finish();
        } else {
            ToastBean.getInstance().showToast(getString(R.string.open_fail) + ":" + event.getErrorMsg());
        }
    }

    /**
     * Payload for createTeam's info argument, built by Gson from the fields.
     */
    private static class TeamTaskmngInfo implements Serializable {
        private String teamName;
        private String createUserId;
        private String createUserName;
        /**
         * Both flags are fixed at 1 and sent unchanged with every request.
         */
        private int isSystemIcon = 1;
        private int isUseRandomIcon = 1;

        public String getTeamName() {
            return teamName;
        }

        public void setTeamName(String teamName) {
            this.teamName = teamName;
        }

        public String getCreateUserId() {
            return createUserId;
        }

        public void setCreateUserId(String createUserId) {
            this.createUserId = createUserId;
        }

        public String getCreateUserName() {
            return createUserName;
        }

        public void setCreateUserName(String createUserName) {
            this.createUserName = createUserName;
        }
    }

    /**
     * One element of the member array sent to createTeam; userName is the local record's cn.
     */
    private static class TeamMember implements Serializable {
        private String userId;
        private String userName;
        public TeamMember() {}

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
