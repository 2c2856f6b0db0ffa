package com.branoro.web.impl;

import android.os.RemoteException;
import android.text.TextUtils;

import com.branoro.bean.SyncImBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.map.sdk.MapSDK;
import com.branoro.utils.GroupUtil;
import com.branoro.web.IIM;
import com.branoro.web.cb.ITeamCreateCallback;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Group chats for pages: creating one (tied to a task team when given) and reading one.
 */
public class IIMImpl extends IIM.Stub {
    @Override
    public void createGroup(String[] uids, String groupName, final String teammngId, final ITeamCreateCallback cb) throws RemoteException {
        List<UserIdentifierInfo> members = new ArrayList<>();
        for (String uid : uids) {
            members.add(UserIdentifierInfo.ConstantPool.obtain(uid, MIMClient.getAppKey()));
        }
        SyncImBean.createGroup(members, GroupUtil.randomHeadPic(), MapSDK.getUid(), groupName, new SyncImBean.Callback<TeamInfo>() {
            @Override
            public void call(TeamInfo team) {
                if (team != null && !TextUtils.isEmpty(teammngId)) {
                    MIMClient.getManager(GroupChatManager.class).updateTeamTaskmng(team.getTeam_id(), teammngId, MapSDK.getUid());
                }
                try {
                    cb.call(team);
                } catch (RemoteException e) {
                    MLog.e(e);
                }
            }
        });
    }

    @Override
    public TeamInfo getTeamInfo(String teamId) throws RemoteException {
        try {
            return MIMClient.getManager(GroupChatManager.class).getTeamInfoLocal(teamId);
        } catch (SQLException e) {
            MLog.e(e);
            return null;
        }
    }
}
