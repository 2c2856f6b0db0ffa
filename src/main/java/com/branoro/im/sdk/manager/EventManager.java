package com.branoro.im.sdk.manager;

import com.branoro.im.sdk.events.CacheInfoEvent;
import com.branoro.im.sdk.events.FileEvent;
import com.branoro.im.sdk.events.MessageHasReadEvent;
import com.branoro.im.sdk.events.MessageRecallEvent;
import com.branoro.im.sdk.model.BulletinInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.MemberList;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.TidInfo;
import com.branoro.im.sdk.type.AuthType;
import com.branoro.im.sdk.type.ResultType;

import java.util.List;

/**
 * Turns what the SDK learns into EventBus events. The auth events also set MIMClient's state.
 */
public interface EventManager {
    void postAuthConnectEvent(AuthType type);

    void postAuthSuccessEvent();

    void postAuthFailedEvent(String errorCode, String errorMsg);

    void postAuthKickedEvent(String from, String reason, String errorCode);

    void postMessageReceivedEvent(List<IMMessage> messages, TidInfo tidInfo);

    void postMessageSentEvent(IMMessage message);

    void postMessageSentErrorEvent(IMMessage message, String error);

    void postMessageReadEvent(MessageHasReadEvent event);

    void postMessageReCallEvent(MessageRecallEvent event);

    void postMessageReadStatusChangeEvent(IMMessage message);

    void postMessageMineReadEvent(String[] sids);

    void postMessageMineReadEvent(String mid, String sid);

    void postAVChatGroupNoticeEvent(IMMessage message);

    void postCacheInfoEvent(CacheInfoEvent event);

    void postCheckFileExistEvent(boolean exist);

    void postFileEvent(FileEvent event);

    void postTeamCreatedEvent(TeamInfo teamInfo);

    void postTeamInfoChangeEvent(TeamInfo teamInfo);

    void postTeamJoinEvent(TeamInfo teamInfo, IMMessage message);

    void postTeamQuitEvent(String teamId, String from, String teamName, String nickInTeam);

    void postGroupDismissEvent(String from, String teamId, String teamName);

    void postGroupCreatorChangeEvent(String oldOwner, String newOwner, String teamId);

    void postTeamMemberAddEvent(String from, String teamId, String teamName, String fApp, String nickInTeam);

    void postAddTeamManagerEvent(ResultType result, String teamId, String from, String[] uids, String errorCode, String errorMsg);

    void postRemoveTeamManagerEvent(String teamId, String from, String[] uids);

    void postGetTeamInfoEvent(ResultType result, TeamInfo teamInfo, String errorCode, String errorMsg);

    void postGetTeamMembersEvent(ResultType result, MemberList memberList, String errorCode, String errorMsg);

    void postGetTeamBulletinEvent(ResultType result, BulletinInfo bulletinInfo, String teamId, int totalCount, String errorCode, String errorMsg);

    void postGroupBulletAddEvent(ResultType result, String from, String teamId, BulletinInfo info, String errorCode, String errorMsg);

    void postApplyTeamEvent(ResultType result, String teamId, String errorCode, String errorMsg);

    void postUpdateTeamTaskmngEvent(String id, String taskmngId, String from, String errorMsg);

    /**
     * Drops the sticky events it posted (the auth state), so a new login starts clean; the app's
     * own sticky events (such as the server list) stay.
     */
    void removeEvents();
}
