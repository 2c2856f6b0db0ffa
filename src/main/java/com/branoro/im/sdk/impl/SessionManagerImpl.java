package com.branoro.im.sdk.impl;

import android.text.TextUtils;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.database.dao.DaoFactory;
import com.branoro.im.sdk.manager.SessionManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.IMSession;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.type.SidType;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class SessionManagerImpl implements SessionManager {

    private Dao<IMSession, String> dao() throws SQLException {
        return DaoFactory.getSessionDao();
    }

    @Override
    public IMSession query(String sid) throws SQLException {
        IMSession session = dao().queryForId(sid);
        if (session != null) {
            session.serial();
        }
        return session;
    }

    @Override
    public List<IMSession> queryAll() throws SQLException {
        List<IMSession> sessions = dao().queryBuilder().orderBy("top", false).orderBy("timestamp", false).query();
        for (IMSession session : sessions) {
            session.serial();
        }
        return sessions;
    }

    @Override
    public void delete() throws SQLException {
        dao().deleteBuilder().delete();
    }

    @Override
    public String getLastUidString() throws SQLException {
        StringBuilder sb = new StringBuilder();
        SidManager sidManager = MIMClient.getManager(SidManager.class);
        for (IMSession session : dao().queryBuilder().orderBy("timestamp", false).query()) {
            if (sidManager.getType(session.getSid()) == SidType.CONTACT && !TextUtils.isEmpty(session.getUid())) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(session.getUid());
            }
        }
        return sb.toString();
    }

    @Override
    public void hasReadBySids(String[] sids) throws SQLException {
        if (sids == null) {
            return;
        }
        for (String sid : sids) {
            IMSession session = dao().queryForId(sid);
            if (session != null) {
                session.setUnread(0);
                session.setHasAt(false);
                dao().update(session);
            }
        }
    }

    /**
     * Counts the unread messages of each session again from the stored messages.
     */
    @Override
    public void updateUnreadBySids(String[] sids) throws SQLException {
        if (sids == null) {
            return;
        }
        Dao<IMMessage, Integer> messages = DaoFactory.getMessageDao();
        for (String sid : sids) {
            IMSession session = dao().queryForId(sid);
            if (session != null) {
                session.setUnread((int) messages.queryBuilder().where().eq("sId", sid).and().eq("isLocalRead", 0).countOf());
                session.setHasAt(messages.queryBuilder().where().eq("sId", sid).and().eq("isAtMe", 1).countOf() > 0);
                dao().update(session);
            }
        }
    }

    @Override
    public IMSession privateGroupCreate(TeamInfo teamInfo, String tip) throws SQLException {
        IMSession session = dao().queryForId(teamInfo.getTeam_id());
        if (session == null) {
            session = new IMSession();
            session.setSid(teamInfo.getTeam_id());
        }
        session.setUid(teamInfo.getTeam_id());
        session.setName(teamInfo.getName());
        session.setExtra(tip);
        session.setTimestamp(System.currentTimeMillis());
        dao().createOrUpdate(session);
        DaoFactory.getTeamInfoDao().createOrUpdate(teamInfo);
        return session;
    }

    @Override
    public void restoreSendFailedState() throws SQLException {
        for (IMSession session : dao().queryForEq("lastDeliveryState", IMMessage.DeliveryState.MSG_SENDING.getState())) {
            session.setLastDeliveryState(IMMessage.DeliveryState.MSG_SEND_FAILED.getState());
            dao().update(session);
        }
    }
}
