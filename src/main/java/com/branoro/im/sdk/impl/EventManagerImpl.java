package com.branoro.im.sdk.impl;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.AVChatGroupNoticeEvent;
import com.branoro.im.sdk.events.AddTeamManagerEvent;
import com.branoro.im.sdk.events.ApplyTeamEvent;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.sdk.events.CacheInfoEvent;
import com.branoro.im.sdk.events.FileEvent;
import com.branoro.im.sdk.events.GetTeamBulletinEvent;
import com.branoro.im.sdk.events.GetTeamInfoEvent;
import com.branoro.im.sdk.events.GetTeamMembersEvent;
import com.branoro.im.sdk.events.GroupBulletAddEvent;
import com.branoro.im.sdk.events.GroupCreatorChangedEvent;
import com.branoro.im.sdk.events.GroupDismissEvent;
import com.branoro.im.sdk.events.MessageHasReadEvent;
import com.branoro.im.sdk.events.MessageMineReadEvent;
import com.branoro.im.sdk.events.MessageReadStatusChangeEvent;
import com.branoro.im.sdk.events.MessageRecallEvent;
import com.branoro.im.sdk.events.MessageReceivedEvent;
import com.branoro.im.sdk.events.MessageSentErrorEvent;
import com.branoro.im.sdk.events.MessageSentEvent;
import com.branoro.im.sdk.events.RemoveTeamManagerEvent;
import com.branoro.im.sdk.events.TeamCreatedEvent;
import com.branoro.im.sdk.events.TeamInfoChangeEvent;
import com.branoro.im.sdk.events.TeamJoinEvent;
import com.branoro.im.sdk.events.TeamMemberAddEvent;
import com.branoro.im.sdk.events.TeamQuitEvent;
import com.branoro.im.sdk.events.UpdateTeamTaskmngEvent;
import com.branoro.im.sdk.manager.EventManager;
import com.branoro.im.sdk.manager.TidManager;
import com.branoro.im.sdk.model.BulletinInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.MemberList;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.TidInfo;
import com.branoro.im.sdk.network.IMClientMsgHandler;
import com.branoro.im.sdk.type.AuthType;
import com.branoro.im.sdk.type.ResultType;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class EventManagerImpl implements EventManager {

    private void post(Object event) {
        EventBus.getDefault().post(event);
    }

    private void postAuth(AuthEvent event) {
        MIMClient.setState(event.getAuthType());
        EventBus.getDefault().postSticky(event);
    }

    @Override
    public void postAuthConnectEvent(AuthType type) {
        postAuth(new AuthEvent(type, null, null, null));
        if (type == AuthType.CONNECT_FAILED) {
            IMClientMsgHandler.scheduleReconnect();
        }
    }

    @Override
    public void postAuthSuccessEvent() {
        postAuth(new AuthEvent(AuthType.LOGIN_SUCCESS, null, null, null));
    }

    @Override
    public void postAuthFailedEvent(String errorCode, String errorMsg) {
        postAuth(new AuthEvent(AuthType.LOGIN_FAILED, errorCode, errorMsg, null));
    }

    @Override
    public void postAuthKickedEvent(String from, String reason, String errorCode) {
        postAuth(new AuthEvent(AuthType.KICKED, errorCode, reason, from));
    }

    /**
     * Posts the messages, then confirms their delivery ids to the server.
     */
    @Override
    public void postMessageReceivedEvent(List<IMMessage> messages, TidInfo tidInfo) {
        post(new MessageReceivedEvent(new ArrayList<>(messages)));
        TidManager tidManager = MIMClient.getManager(TidManager.class);
        tidManager.add(tidInfo);
        tidManager.receipt();
    }

    @Override
    public void postMessageSentEvent(IMMessage message) {
        post(new MessageSentEvent(message));
    }

    @Override
    public void postMessageSentErrorEvent(IMMessage message, String error) {
        post(new MessageSentErrorEvent(message, error));
    }

    @Override
    public void postMessageReadEvent(MessageHasReadEvent event) {
        post(event);
    }

    @Override
    public void postMessageReCallEvent(MessageRecallEvent event) {
        post(event);
    }

    @Override
    public void postMessageReadStatusChangeEvent(IMMessage message) {
        post(new MessageReadStatusChangeEvent(message));
    }

    @Override
    public void postMessageMineReadEvent(String[] sids) {
        post(new MessageMineReadEvent(sids, null));
    }

    @Override
    public void postMessageMineReadEvent(String mid, String sid) {
        post(new MessageMineReadEvent(null, new String[]{mid}));
    }

    @Override
    public void postAVChatGroupNoticeEvent(IMMessage message) {
        post(new AVChatGroupNoticeEvent(message));
    }

    @Override
    public void postCacheInfoEvent(CacheInfoEvent event) {
        post(event);
    }

    @Override
    public void postCheckFileExistEvent(boolean exist) {
        post(Boolean.valueOf(exist));
    }

    @Override
    public void postFileEvent(FileEvent event) {
        post(event);
    }

    @Override
    public void postTeamCreatedEvent(TeamInfo teamInfo) {
        post(new TeamCreatedEvent(teamInfo));
    }

    @Override
    public void postTeamInfoChangeEvent(TeamInfo teamInfo) {
        post(new TeamInfoChangeEvent(teamInfo));
    }

    @Override
    public void postTeamJoinEvent(TeamInfo teamInfo, IMMessage message) {
        post(new TeamJoinEvent(teamInfo, message));
    }

    @Override
    public void postTeamQuitEvent(String teamId, String from, String teamName, String nickInTeam) {
        post(new TeamQuitEvent(teamId, from, teamName, nickInTeam));
    }

    @Override
    public void postGroupDismissEvent(String from, String teamId, String teamName) {
        post(new GroupDismissEvent(from, teamId, teamName));
    }

    @Override
    public void postGroupCreatorChangeEvent(String oldOwner, String newOwner, String teamId) {
        post(new GroupCreatorChangedEvent(oldOwner, newOwner, teamId));
    }

    @Override
    public void postTeamMemberAddEvent(String from, String teamId, String teamName, String fApp, String nickInTeam) {
        post(new TeamMemberAddEvent(from, teamId, teamName, fApp, nickInTeam));
    }

    @Override
    public void postAddTeamManagerEvent(ResultType result, String teamId, String from, String[] uids, String errorCode, String errorMsg) {
        post(new AddTeamManagerEvent(result, teamId, from, uids, errorCode, errorMsg));
    }

    @Override
    public void postRemoveTeamManagerEvent(String teamId, String from, String[] uids) {
        post(new RemoveTeamManagerEvent(teamId, from, uids));
    }

    @Override
    public void postGetTeamInfoEvent(ResultType result, TeamInfo teamInfo, String errorCode, String errorMsg) {
        post(new GetTeamInfoEvent(result, teamInfo, errorCode, errorMsg));
    }

    @Override
    public void postGetTeamMembersEvent(ResultType result, MemberList memberList, String errorCode, String errorMsg) {
        post(new GetTeamMembersEvent(result, memberList, errorCode, errorMsg));
    }

    @Override
    public void postGetTeamBulletinEvent(ResultType result, BulletinInfo bulletinInfo, String teamId, int totalCount, String errorCode, String errorMsg) {
        post(new GetTeamBulletinEvent(result, bulletinInfo, teamId, totalCount, errorCode, errorMsg));
    }

    @Override
    public void postGroupBulletAddEvent(ResultType result, String from, String teamId, BulletinInfo info, String errorCode, String errorMsg) {
        post(new GroupBulletAddEvent(result, from, teamId, info, errorCode, errorMsg));
    }

    @Override
    public void postApplyTeamEvent(ResultType result, String teamId, String errorCode, String errorMsg) {
        post(new ApplyTeamEvent(result, teamId, errorCode, errorMsg));
    }

    @Override
    public void postUpdateTeamTaskmngEvent(String id, String taskmngId, String from, String errorMsg) {
        post(new UpdateTeamTaskmngEvent(id, taskmngId, from, errorMsg));
    }

    @Override
    public void removeEvents() {
        EventBus.getDefault().removeStickyEvent(AuthEvent.class);
    }
}

