package com.branoro.im.sdk.impl;

import android.database.Cursor;
import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.database.IMSQLiteOpenHelper;
import com.branoro.im.sdk.database.dao.DaoFactory;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class MessageManagerImpl implements MessageManager {

    private Dao<IMMessage, Integer> dao() throws SQLException {
        return DaoFactory.getMessageDao();
    }

    /**
     * A row with the message's mid, or else its id, is updated; otherwise the message is added.
     */
    @Override
    public synchronized void createOrUpdate(IMMessage message) throws SQLException {
        Dao<IMMessage, Integer> dao = dao();
        IMMessage stored = TextUtils.isEmpty(message.getMid()) ? null : dao.queryBuilder().where().eq("mid", message.getMid()).queryForFirst();
        if (stored != null) {
            message.setId(stored.getId());
            dao.update(message);
        } else if (message.getId() > 0 && dao.idExists(message.getId())) {
            dao.update(message);
        } else {
            dao.create(message);
        }
    }

    /**
     * All in one transaction. Synchronized like the single form, so the monitor is always taken
     * before the database connection: a batch that held the connection (its transaction) while
     * waiting for the monitor would deadlock with a single write holding the monitor and waiting
     * for the connection.
     */
    @Override
    public synchronized void createOrUpdate(final List<IMMessage> messages) throws SQLException {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        try {
            dao().callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (IMMessage message : messages) {
                        createOrUpdate(message);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new SQLException(e);
        }
    }

    @Override
    public void remove(IMMessage message) {
        try {
            if (message.getId() > 0) {
                dao().deleteById(message.getId());
            } else if (!TextUtils.isEmpty(message.getMid())) {
                dao().delete(dao().queryForEq("mid", message.getMid()));
            }
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    @Override
    public IMMessage queryByMid(String mid) {
        try {
            return dao().queryBuilder().where().eq("mid", mid).queryForFirst();
        } catch (SQLException e) {
            MLog.e(e);
            return null;
        }
    }

    @Override
    public List<IMMessage> queryByMids(String[] mids) throws SQLException {
        if (mids == null || mids.length == 0) {
            return Collections.emptyList();
        }
        return dao().queryBuilder().where().in("mid", (Object[]) mids).query();
    }

    @Override
    public IMMessage querySent(String msgLocalSeq) throws SQLException {
        return dao().queryBuilder().orderBy("id", false).where().eq("msgLocalSeq", msgLocalSeq).queryForFirst();
    }

    @Override
    public IMMessage querySent(int sq) throws SQLException {
        return dao().queryBuilder().orderBy("id", false).where().eq("sq", sq).queryForFirst();
    }

    @Override
    public List<IMMessage> query(String fId, MessageType type, MessageType.SubType subType) throws SQLException {
        return dao().queryBuilder().where().eq("fId", fId).and().eq("type", type.getTypeValue())
                .and().eq("subType", subType.getValue()).query();
    }

    @Override
    public Cursor query(String sql, String... args) {
        return IMSQLiteOpenHelper.getHelper().getWritableDatabase().rawQuery(sql, args);
    }

    @Override
    public IMMessage parseCursor(Cursor cursor, IMMessage message) {
        return CursorParser.parse(cursor, message);
    }

    private Where<IMMessage, Integer> visible(QueryBuilder<IMMessage, Integer> qb, String sid) throws SQLException {
        return qb.where().eq("sId", sid).and().eq("visible", 1).and().ne("msgIsDeleted", 2);
    }

    @Override
    public List<IMMessage> queryChatList(String sid, long limit, long offset) throws SQLException {
        QueryBuilder<IMMessage, Integer> qb = dao().queryBuilder().orderBy("timestamp", false).orderBy("id", false)
                .limit(limit).offset(Math.max(0, offset));
        visible(qb, sid);
        List<IMMessage> list = qb.query();
        Collections.reverse(list);
        return list;
    }

    @Override
    public List<IMMessage> queryByUnread(String sid, boolean excludeMine) throws SQLException {
        Where<IMMessage, Integer> where = dao().queryBuilder().orderBy("timestamp", true).where()
                .eq("sId", sid).and().eq("isLocalRead", 0);
        if (excludeMine) {
            where.and().ne("fId", MIMClient.getUsername() == null ? "" : MIMClient.getUsername());
        }
        return where.query();
    }

    @Override
    public List<IMMessage> queryNotices(String sid) throws SQLException {
        QueryBuilder<IMMessage, Integer> qb = dao().queryBuilder().orderBy("timestamp", false);
        Where<IMMessage, Integer> where = qb.where().eq("type", MessageType.MESSAGE_NOTIFICATION_GROUP.getTypeValue());
        if (!TextUtils.isEmpty(sid)) {
            where.and().eq("sId", sid);
        }
        return where.query();
    }

    @Override
    public long queryForKeywordCount(String sid, String keyword, String... columns) throws SQLException {
        QueryBuilder<IMMessage, Integer> qb = dao().queryBuilder();
        Where<IMMessage, Integer> where = qb.where();
        for (String column : columns) {
            where.like(column, "%" + keyword + "%");
        }
        where.or(columns.length);
        if (!TextUtils.isEmpty(sid)) {
            where.and().eq("sId", sid);
        }
        where.and().eq("type", MessageType.MESSAGE_CHAT.getTypeValue()).and().ne("msgDeliveryState", 3);
        return qb.countOf();
    }

    @Override
    public int getMsgPositionByTime(String sid, long timestamp) throws SQLException {
        QueryBuilder<IMMessage, Integer> qb = dao().queryBuilder();
        visible(qb, sid).and().ge("timestamp", timestamp);
        return (int) qb.countOf();
    }

    @Override
    public int getOffsetById(String sid, int id, long timestamp) {
        try {
            QueryBuilder<IMMessage, Integer> qb = dao().queryBuilder();
            Where<IMMessage, Integer> w = qb.where();
            w.and(w.eq("sId", sid), w.eq("visible", 1), w.ne("msgIsDeleted", 2),
                    w.or(w.gt("timestamp", timestamp), w.and(w.eq("timestamp", timestamp), w.gt("id", id))));
            return (int) qb.countOf();
        } catch (SQLException e) {
            return 0;
        }
    }

    @Override
    public void update(String sid, boolean unread) throws SQLException {
        UpdateBuilder<IMMessage, Integer> ub = dao().updateBuilder();
        ub.updateColumnValue("isLocalRead", unread ? 0 : 1);
        if (!unread) {
            ub.updateColumnValue("isAtMe", 0);
        }
        ub.where().eq("sId", sid);
        ub.update();
    }

    @Override
    public void updateDeliveryState(String mid, int state) throws SQLException {
        UpdateBuilder<IMMessage, Integer> ub = dao().updateBuilder();
        ub.updateColumnValue("msgDeliveryState", state).where().eq("mid", mid);
        ub.update();
    }

    @Override
    public void updateFname(String account, String teamId, String fName) throws SQLException {
        UpdateBuilder<IMMessage, Integer> ub = dao().updateBuilder();
        ub.updateColumnValue("fName", fName).where().eq("fId", account).and().eq("sId", teamId);
        ub.update();
    }

    @Override
    public void hasReadBySids(String[] sids) throws SQLException {
        if (sids == null || sids.length == 0) {
            return;
        }
        UpdateBuilder<IMMessage, Integer> ub = dao().updateBuilder();
        ub.updateColumnValue("isLocalRead", 1).updateColumnValue("isAtMe", 0);
        ub.where().in("sId", Arrays.asList((Object[]) sids));
        ub.update();
    }

    @Override
    public void clearAtMsg(String sid) throws SQLException {
        UpdateBuilder<IMMessage, Integer> ub = dao().updateBuilder();
        ub.updateColumnValue("isAtMe", 0).where().eq("sId", sid);
        ub.update();
    }

    private QueryBuilder<IMMessage, Integer> atMsgs(String sid, String uid) throws SQLException {
        QueryBuilder<IMMessage, Integer> qb = dao().queryBuilder().orderBy("timestamp", false).orderBy("id", false);
        visible(qb, sid).and().eq("isAtMe", 1).and().ne("fId", uid == null ? "" : uid);
        return qb;
    }

    @Override
    public IMMessage queryLastAtMsg(String sid, String uid) throws SQLException {
        return atMsgs(sid, uid).queryForFirst();
    }

    @Override
    public List<IMMessage> queryLastAtMsgList(String sid, String uid) throws SQLException {
        return atMsgs(sid, uid).query();
    }

    @Override
    public void clearAllMessage() {
        try {
            dao().deleteBuilder().delete();
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    @Override
    public void restoreSendFailedState() throws SQLException {
        UpdateBuilder<IMMessage, Integer> ub = dao().updateBuilder();
        ub.updateColumnValue("msgDeliveryState", IMMessage.DeliveryState.MSG_SEND_FAILED.getState())
                .where().eq("msgDeliveryState", IMMessage.DeliveryState.MSG_SENDING.getState());
        ub.update();
    }
}

