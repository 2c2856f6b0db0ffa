package com.branoro.bean;

import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.events.SessionChangeEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.database.dao.DaoFactory;
import com.branoro.im.sdk.manager.SessionManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.IMSession;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.type.SessionFilterType;
import com.branoro.im.sdk.type.SidType;
import com.branoro.model.ChatDraftsInfo;
import com.branoro.model.OrganizationUser;
import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import org.greenrobot.eventbus.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The session list of the logged-in user (the IM database's sessions): kept up to date with the
 * messages sent and received, with drafts, pinning, names and unread counts, and read for the
 * message list. Group sessions set to "no reminder, folded" (do-not-disturb mode 2) are shown
 * folded under one "group_aid" entry. The changes made here (but for a message's, whose callers tell
 * it once for their whole batch) are told to the session list as a SessionChangeEvent.
 */
public class SessionBean {

    public static final String SID_GROUP_AID = "group_aid";
    public static final String SID_SN_AID = "sn_aid";
    private static final String EXTRA_DRAFTS = "extra_drafts";
    /**
     * What a draft's text is kept behind: its readers (the chat's input and the session row) take
     * the text after "</font>" and the one character that follows it.
     */
    private static final String DRAFTS_MARK = "<font color='#e64340'>[Draft]</font> ";
    private static final int REC_MODE_FOLDED = 2;

    private static SessionBean instance;

    private volatile String curChatSid;
    private SessionFilterType sessionFilterType = SessionFilterType.ALL;

    private SessionBean() {
    }

    public static SessionBean getInstance() {
        if (instance == null) {
            synchronized (SessionBean.class) {
                if (instance == null) {
                    instance = new SessionBean();
                }
            }
        }
        return instance;
    }

    private static Dao<IMSession, String> dao() throws SQLException {
        return DaoFactory.getSessionDao();
    }

    /** Sessions kept by an earlier version outside the IM database: there are none to move. */
    public void migrateSessionDataToIM() {
        ConfigBean.getInstance().config("user_migrate_session_data_toim", true);
    }

    /** The chat on screen (its messages raise no notification), or null. */
    public void setCurChatSid(String sid) {
        curChatSid = sid;
    }

    public String getCurChatSid() {
        return curChatSid;
    }

    public SessionFilterType getSessionFilterType() {
        return sessionFilterType;
    }

    public void setSessionFilterType(SessionFilterType type) {
        sessionFilterType = type == null ? SessionFilterType.ALL : type;
    }

    public TeamInfo getTeamInfo(String sid) {
        try {
            return DaoFactory.getTeamInfoDao().queryForTeamId(MIMClient.getManager(SidManager.class).getOriginalSid(sid));
        } catch (SQLException e) {
            MLog.e(e);
            return null;
        }
    }

    /** The uids of a group's members. */
    public List<String> getTeamMemberUids(String sid) {
        List<String> uids = new ArrayList<>();
        try {
            for (Member member : DaoFactory.getGroupMemberDao().queryForTeam(sid)) {
                uids.add(member.getAccount());
            }
        } catch (SQLException e) {
            MLog.e(e);
        }
        return uids;
    }

    /** A user of the org directory, or null. */
    public OrganizationUser getUser(String uid, String appkey) {
        return OrganizationUserDao.getInstance().queryForId(uid, TextUtils.isEmpty(appkey) ? CommonApplication.getApp().getBaseAppKey() : appkey);
    }

    /** All sessions, pinned first, newest first. */
    public List<IMSession> queryForShow() throws SQLException {
        return MIMClient.getManager(SessionManager.class).queryAll();
    }

    /**
     * 0: the message list (folded groups shown as one "group_aid" entry); 1: the folded group
     * sessions.
     */
    public List<IMSession> queryForShow(int type) throws SQLException {
        List<IMSession> shown = new ArrayList<>();
        List<IMSession> folded = new ArrayList<>();
        for (IMSession session : queryForShow()) {
            if (isFolded(session.getSid())) {
                folded.add(session);
            } else if (!SID_GROUP_AID.equals(session.getSid())) {
                shown.add(session);
            }
        }
        if (type == 1) {
            return folded;
        }
        if (!folded.isEmpty()) {
            IMSession aid = new IMSession();
            aid.setSid(SID_GROUP_AID);
            aid.setUid(SID_GROUP_AID);
            aid.setName(CommonApplication.getAppContext().getString(com.solrorix.dc.R.string.session_group_aid));
            aid.setTimestamp(folded.get(0).getTimestamp());
            aid.setLastMid(folded.get(0).getLastMid());
            int unread = 0;
            for (IMSession session : folded) {
                unread += session.getUnread();
            }
            aid.setUnread(unread);
            int index = 0;
            while (index < shown.size() && (shown.get(index).isTop() || shown.get(index).getTimestamp() > aid.getTimestamp())) {
                index++;
            }
            shown.add(index, aid);
        }
        return shown;
    }

    private boolean isFolded(String sid) {
        return MIMClient.getManager(SidManager.class).getType(sid) == SidType.GROUPCHAT
                && SettingBean.getInstance().getRecMode(sid) == REC_MODE_FOLDED;
    }

    /** The unread messages of all sessions. */
    public int getUnReads() {
        int unread = 0;
        try {
            for (IMSession session : queryForShow()) {
                unread += session.getUnread();
            }
        } catch (SQLException e) {
            MLog.e(e);
        }
        return unread;
    }

    /** Marks the sessions folded under an aid entry (1 groups, 2 service accounts) read. */
    public void clearAidUnReadList(int aidType) throws SQLException {
        List<String> sids = new ArrayList<>();
        for (IMSession session : queryForShow()) {
            SidType sidType = MIMClient.getManager(SidManager.class).getType(session.getSid());
            if (aidType == 1 && isFolded(session.getSid()) || aidType == 2 && sidType == SidType.SERVICE_NO) {
                sids.add(session.getSid());
            }
        }
        MIMClient.getManager(SessionManager.class).hasReadBySids(sids.toArray(new String[0]));
    }

    /** The session was read (its @-mention seen): its counts follow its messages again. */
    public void checkAt(String sid) throws SQLException {
        MIMClient.getManager(SessionManager.class).updateUnreadBySids(new String[]{sid});
        changed();
    }

    public void updateStickTop(String sid, boolean top) {
        try {
            IMSession session = dao().queryForId(sid);
            if (session != null) {
                session.setTop(top);
                dao().update(session);
                changed();
            }
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    public void updateSessionNameBySid(String sid, String name) {
        try {
            IMSession session = dao().queryForId(sid);
            if (session != null) {
                session.setName(name);
                dao().update(session);
                changed();
            }
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    /** A message arrived or changed: its session shows it (created when new). */
    public void updateSession(IMMessage message) throws SQLException {
        if (message == null || TextUtils.isEmpty(message.getSId())) {
            return;
        }
        IMSession session = dao().queryForId(message.getSId());
        if (session == null) {
            session = new IMSession();
            session.setSid(message.getSId());
        }
        fill(session, message);
        dao().createOrUpdate(session);
        MIMClient.getManager(SessionManager.class).updateUnreadBySids(new String[]{message.getSId()});
    }

    /** A message of the user is on its way: its session shows it at the top. */
    public void handleSendingMessage(IMMessage message) throws SQLException {
        updateSession(message);
        changed();
    }

    /** A message of the session was deleted: the session shows the one before it. */
    public void restorePreMessage(String sid, IMMessage deleted) throws SQLException {
        IMSession session = dao().queryForId(sid);
        if (session == null || deleted == null || !TextUtils.equals(session.getLastMid(), deleted.getMid())) {
            return;
        }
        Dao<IMMessage, Integer> messages = DaoFactory.getMessageDao();
        IMMessage previous = messages.queryBuilder().orderBy("timestamp", false)
                .where().eq("sId", sid).and().ne("mid", deleted.getMid()).queryForFirst();
        if (previous != null) {
            fill(session, previous);
        } else {
            session.setLastMid(null);
        }
        dao().update(session);
        changed();
    }

    /** The history of the session was cleared: its messages go, no last message, no draft. */
    public void resetExtra(String sid) {
        try {
            DeleteBuilder<IMMessage, Integer> messages = DaoFactory.getMessageDao().deleteBuilder();
            messages.where().eq("sId", new SelectArg(sid));
            messages.delete();
            IMSession session = dao().queryForId(sid);
            if (session != null) {
                session.setExtra(null);
                session.setLastMid(null);
                session.setUnread(0);
                session.setHasAt(false);
                dao().update(session);
                session.serial();
            }
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    /** A group was made face to face: its session is shown. */
    public void handlePrivateGroup(IMSession session) throws SQLException {
        if (session != null) {
            session.setTimestamp(System.currentTimeMillis());
            dao().createOrUpdate(session);
            changed();
        }
    }

    /** Keeps what was typed but not sent (null: none) with the session. */
    public void handleDrafts(String sid, ChatDraftsInfo drafts) throws SQLException {
        IMSession session = dao().queryForId(sid);
        if (session == null) {
            if (drafts == null) {
                return;
            }
            session = new IMSession();
            session.setSid(sid);
            session.setUid(sid);
            session.setTimestamp(System.currentTimeMillis());
        }
        Map<String, Object> extra = new HashMap<>(session.getExtraMap());
        if (drafts == null) {
            extra.remove(EXTRA_DRAFTS);
        } else {
            drafts.setDrafts(DRAFTS_MARK + drafts.getDrafts());
            extra.put(EXTRA_DRAFTS, new Gson().toJson(drafts));
        }
        session.setExtra(extra.isEmpty() ? null : new Gson().toJson(extra));
        session.serial();
        dao().createOrUpdate(session);
        changed();
    }

    private static void changed() {
        EventBus.getDefault().post(new SessionChangeEvent(null));
    }

    private void fill(IMSession session, IMMessage message) {
        SidType sidType = MIMClient.getManager(SidManager.class).getType(message.getSId());
        if (sidType == SidType.CONTACT) {
            String other = message.isSender() ? message.getToId() : message.getFId();
            if (!TextUtils.isEmpty(other)) {
                session.setUid(other);
            }
            if (!message.isSender() && !TextUtils.isEmpty(message.getFName())) {
                session.setName(message.getFName());
            } else if (TextUtils.isEmpty(session.getName())) {
                OrganizationUser user = getUser(other, message.getfApp());
                session.setName(user != null ? user.getCn() : other);
            }
        } else {
            session.setUid(message.getSId());
            TeamInfo team = sidType == SidType.GROUPCHAT ? getTeamInfo(message.getSId()) : null;
            if (team != null && !TextUtils.isEmpty(team.getName())) {
                session.setName(team.getName());
            } else if (TextUtils.isEmpty(session.getName())) {
                session.setName(!TextUtils.isEmpty(message.getFName()) ? message.getFName() : message.getSId());
            }
        }
        if (message.getTimestamp() >= session.getTimestamp() || TextUtils.equals(message.getMid(), session.getLastMid())
                || TextUtils.isEmpty(session.getLastMid())) {
            session.setTimestamp(message.getTimestamp());
            session.setLastMid(message.getMid());
            session.setLastDeliveryState(message.getMsgDeliveryState());
        }
    }
}
