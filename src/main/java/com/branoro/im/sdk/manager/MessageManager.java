package com.branoro.im.sdk.manager;

import android.database.Cursor;

import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;

import java.sql.SQLException;
import java.util.List;

/**
 * The stored messages (table Message). Rows are matched by mid.
 */
public interface MessageManager {
    void createOrUpdate(IMMessage message) throws SQLException;

    void createOrUpdate(List<IMMessage> messages) throws SQLException;

    /**
     * Deletes the message's row; a database failure is logged.
     */
    void remove(IMMessage message);

    /**
     * The stored message with this mid, or null (also when the database can't be read; logged).
     */
    IMMessage queryByMid(String mid);

    List<IMMessage> queryByMids(String[] mids) throws SQLException;

    /**
     * The message sent with this msgLocalSeq.
     */
    IMMessage querySent(String msgLocalSeq) throws SQLException;

    /**
     * The newest message sent with this sq.
     */
    IMMessage querySent(int sq) throws SQLException;

    List<IMMessage> query(String fId, MessageType type, MessageType.SubType subType) throws SQLException;

    Cursor query(String sql, String... args);

    IMMessage parseCursor(Cursor cursor, IMMessage message);

    /**
     * A page of a session's visible messages counted from the newest, oldest first.
     */
    List<IMMessage> queryChatList(String sid, long limit, long offset) throws SQLException;

    /**
     * Messages of a session the user has not read; excludeMine leaves out his own.
     */
    List<IMMessage> queryByUnread(String sid, boolean excludeMine) throws SQLException;

    List<IMMessage> queryNotices(String sid) throws SQLException;

    long queryForKeywordCount(String sid, String keyword, String... columns) throws SQLException;

    /**
     * How many of the session's messages are at the given time or newer (the message at that time
     * counts too).
     */
    int getMsgPositionByTime(String sid, long timestamp) throws SQLException;

    /**
     * How many of the session's messages come before the message with this id, counted from the
     * newest.
     */
    int getOffsetById(String sid, int id, long timestamp);

    /**
     * Marks every message of the session unread (true) or read (false).
     */
    void update(String sid, boolean unread) throws SQLException;

    void updateDeliveryState(String mid, int state) throws SQLException;

    void updateFname(String account, String teamId, String fName) throws SQLException;

    void hasReadBySids(String[] sids) throws SQLException;

    void clearAtMsg(String sid) throws SQLException;

    /**
     * The newest message of the session that mentions the user and is still marked so, or null.
     */
    IMMessage queryLastAtMsg(String sid, String uid) throws SQLException;

    /**
     * The session's messages that mention the user and are still marked so, newest first.
     */
    List<IMMessage> queryLastAtMsgList(String sid, String uid) throws SQLException;

    /**
     * Deletes every stored message; a database failure is logged.
     */
    void clearAllMessage();

    /**
     * Messages still marked sending when the link dropped are marked failed.
     */
    void restoreSendFailedState() throws SQLException;
}
