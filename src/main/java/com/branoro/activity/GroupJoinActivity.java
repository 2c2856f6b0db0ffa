/*
 * Shows a group's avatar and name and lets the current user open its chat or apply to join it.
 * afterView checks the local member table with the "sid" extra. For a member, the locally stored
 * TeamInfo fills the header and the chat button is shown. Otherwise a network request for team
 * info goes out, and its GetTeamInfoEvent reply fills the header and reveals the apply button.
 * Either path sets the teamInfo field that clickApply and jumpToChatActivity read, while
 * TeamJoinEvent and ApplyTeamEvent replies show toasts and may open ChatActivity and close this
 * screen.
 */
package com.branoro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.bean.ToastBean;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.database.dao.DaoFactory;
import com.branoro.im.sdk.events.ApplyTeamEvent;
import com.branoro.im.sdk.events.GetTeamInfoEvent;
import com.branoro.im.sdk.events.TeamJoinEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.type.ResultType;
import com.branoro.map.sdk.MapSDK;
import com.solrorix.dc.R;

import java.sql.SQLException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupJoinActivity extends McBaseActivity implements View.OnClickListener{

    /**
     * sid is the group id from the intent; the GetTeamInfoEvent and TeamJoinEvent handlers compare
     * it with the incoming team id so replies about other groups are ignored.
     */
    String name,sid;

    @BindView(R.id.img_group_head)
    ImageView img_group_head;

    @BindView(R.id.tv_group_name)
    TextView tv_group_name;

    @BindView(R.id.start_to_groupchat)
    Button start_to_groupchat;

    @BindView(R.id.quit_or_apply)
    Button quit_or_apply;

    GroupChatManager groupChatManager;

    /**
     * Null until the local lookup or a successful GetTeamInfoEvent sets it; clickApply does
     * nothing while it is null.
     */
    private TeamInfo teamInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_join);
        ButterKnife.bind(this);

        sid = getIntent().getStringExtra("sid");
        name = getIntent().getStringExtra("name");

        afterView();
    }

    void afterView(){
        groupChatManager = MIMClient.getManager(GroupChatManager.class);

        Member member = null;
        //本地被踢/退出/解散，显示申请
        //还未加入，显示申请
        //已经加入，更新头像和名称，显示去聊天
        //联网，更新头像和名称
        try {
            // The lookup is keyed by group id, current uid and app key; a non-null row is taken to
            // mean the user is a member.
            member = DaoFactory.getGroupMemberDao().query(sid, MapSDK.getUid(), MapSDK.getBaseAppKey());
            teamInfo = groupChatManager.getTeamInfoLocal(sid);

        } catch (SQLException e) {
            e.printStackTrace();
        }finally {
            // The finally block runs even when the query throws, in which case member stays null
            // and the network fetch below is used.
            if(member != null){
                start_to_groupchat.setVisibility(View.VISIBLE);
                GlideUtil.loadGroupHead(img_group_head, teamInfo,false);
                tv_group_name.setText(teamInfo.getName());
            } else {
                // The reply arrives as GetTeamInfoEvent; in this class quit_or_apply is made
                // visible only in refreshTeamInfo, once that reply succeeds.
                groupChatManager.getTeamInfo(sid,MapSDK.getUid());
            }
        }

        start_to_groupchat.setOnClickListener(this);
        quit_or_apply.setOnClickListener(this);
    }

    void clickApply(){
        if(teamInfo != null){
            // noVerify and needVerify send the same request with the user's last name and an empty
            // message; rejectAll only shows a toast, and any other mode does nothing.
            switch (teamInfo.getJoin_mode()){
                case "noVerify":
                    groupChatManager.applyTeam(sid,application.getLastName(), MapSDK.getUid(),"");
                    break;
                case "needVerify":
                    groupChatManager.applyTeam(sid,application.getLastName(), MapSDK.getUid(),"");
                    break;
                case "rejectAll":
                    ToastBean.getInstance().showToast(getString(R.string.mc_join_group_reject_all));
                    break;
            }
        }
    }

    void jumpToChatActivity(){
        // The team id is passed as both sid and uid of the chat.
        ChatActivity.intent(this)
                .sid(teamInfo.getTeam_id())
                .name(teamInfo.getName())
                .uid(teamInfo.getTeam_id())
                .start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetTeamInfoEvent event){
        // A failed request shows a toast whichever group it was for, since only the success branch
        // checks the id.
        if(event.getResult() == ResultType.SUCCESS){
            if(event.getTeamInfo().getTeam_id().equals(sid)){
                refreshTeamInfo(event.getTeamInfo());
            }
        } else {
            ToastBean.getInstance().showToast(R.string.mc_hit_get_team_info_failed);
        }
    }

    void refreshTeamInfo(TeamInfo teamInfo){
        this.teamInfo = teamInfo;
        quit_or_apply.setVisibility(View.VISIBLE);
        GlideUtil.loadGroupHead(img_group_head,teamInfo,false);
        tv_group_name.setText(teamInfo.getName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamJoinEvent event){
        // A join for this group opens the chat from the event's team info and finishes this
        // screen, so Back does not return here.
        if(event.getTeamInfo().getTeam_id().equals(sid)){
            ToastBean.getInstance().showToast(getString(R.string.mc_join_group_success));
            ChatActivity.intent(this)
                 .sid(event.getTeamInfo().getTeam_id())
                 .name(event.getTeamInfo().getName())
                 .uid(event.getTeamInfo().getTeam_id())
                 .start();
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ApplyTeamEvent event){
        // FAIL shows a toast; a success closes the screen only for a needVerify group whose id
        // matches the event, and other successful outcomes leave it open.
        if(event.getResultType() == ResultType.FAIL){
            ToastBean.getInstance().showToast(getString(R.string.mc_join_group_fail));
        }
        else if(teamInfo != null){
            if( teamInfo.getJoin_mode().equals("needVerify")&&
                    teamInfo.getTeam_id().equals(event.getTeamId())){
                ToastBean.getInstance().showToast(getString(R.string.mc_join_group_wait_checking));
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The apply button goes to clickApply and the chat button to jumpToChatActivity; other
        // views are ignored.
        switch (v.getId()){
            case R.id.quit_or_apply:
                clickApply();
            break;
            case R.id.start_to_groupchat:
                jumpToChatActivity();
            break;
        }
    }
}
