package com.branoro.im.sdk.manager;

import android.database.Cursor;

import com.branoro.im.sdk.model.BulletinInfo;
import com.branoro.im.sdk.model.LocalGroupMemberInfo;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.MemberList;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.model.request.ApplyPrivateGroupReq;
import com.branoro.im.sdk.model.request.CreatePrivateGroupReq;
import com.branoro.im.sdk.model.request.GetTeamShareFileListReq;
import com.branoro.im.sdk.model.request.RemoveTeamShareFileReq;
import com.branoro.im.sdk.model.resp.ApplyPrivateGroupResp;
import com.branoro.im.sdk.model.resp.CreatePrivateGroupResp;
import com.branoro.im.sdk.model.resp.GetTeamShareFileListResp;

import java.sql.SQLException;
import java.util.List;

/**
 * Teams (group chats): the server requests and the local copy. Calls returning a value wait for
 * the server and throw IMResponseException on a refusal; the others send and let the answer come
 * as an event.
 */
public interface GroupChatManager {

    enum State {
        EXIST, NOT_EXIST, UNKNOWN
    }

    /**
     * Loads the user's teams from the server, saves them and posts TeamLoadedEvent (or
     * TeamLoadedFailedEvent), in the background.
     */
    void getGroups(String from, String timetag);

    void createGroup(List<UserIdentifierInfo> members, String headInfo, String from, String name);

    CreatePrivateGroupResp createPrivateGroup(CreatePrivateGroupReq req);

    ApplyPrivateGroupResp applyPrivateGroup(ApplyPrivateGroupReq req);

    void getTeamInfo(String teamId, String from);

    void updateTeamInfo(TeamInfo teamInfo, String from);

    /**
     * The team's head picture changed (uploaded elsewhere): stored locally and sent to the server
     * with the rest of the stored team.
     */
    void updateTeamHead(String teamId, String from, String headinfo) throws SQLException;

    void updateTeamTaskmng(String teamId, String taskmngId, String from);

    void dismissTeam(String teamId, String from);

    void leaveTeam(String teamId, String from);

    void getTeamMembers(String teamId, String from, String timetag);

    MemberList getTeamMembersSync(String teamId, String from, String timetag);

    Member getMember(String teamId, String account, String appkey, String timetag) throws SQLException;

    LocalGroupMemberInfo getLocalGroupMemberInfo(String teamId) throws SQLException;

    void addTeamMembers(String teamId, String from, List<UserIdentifierInfo> members, String msg);

    /**
     * Waits for the server (IMResponseException on a refusal): it tells only the members removed,
     * so no event tells the caller.
     */
    void removeTeamMembers(String teamId, String from, List<UserIdentifierInfo> members);

    void addTeamManager(String teamId, String from, List<UserIdentifierInfo> managers);

    void removeTeamManager(String teamId, String from, List<UserIdentifierInfo> managers);

    /**
     * The owner hands the team to a member; the server tells every member with the owner-change
     * notice.
     */
    void changeTeamOwner(String teamId, String from, String owner);

    void applyTeam(String teamId, String name, String from, String msg);

    void passTeamApply(String teamId, String from, String applicant, String applicantApp, String applicantName, String msg);

    void rejectTeamApply(String teamId, String from, String applicant, String msg, String applicantApp);

    void addTeamBulletin(String teamId, String from, BulletinInfo info);

    void getTeamBulletin(String teamId, String from, int pageNo, int pageSize);

    GetTeamShareFileListResp getTeamShareFileList(GetTeamShareFileListReq req);

    void removeTeamShareFile(RemoveTeamShareFileReq req);

    State exists(String teamId);

    TeamInfo getTeamInfoLocal(String teamId) throws SQLException;

    /**
     * The ids of the teams stored on this device, comma separated.
     */
    String getTeamIdsLocal() throws SQLException;

    void saveTeamInfo(TeamInfo teamInfo) throws SQLException;

    void removeTeamLocal(String teamId) throws SQLException;

    void addCacheTeamid(String teamId);

    void clearCacheTeamIds();

    Cursor query(String sql, String... args);

    TeamInfo parseCursor(Cursor cursor, TeamInfo teamInfo);
}
