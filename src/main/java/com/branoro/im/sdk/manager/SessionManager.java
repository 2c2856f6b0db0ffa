package com.branoro.im.sdk.manager;

import com.branoro.im.sdk.model.IMSession;
import com.branoro.im.sdk.model.TeamInfo;

import java.sql.SQLException;
import java.util.List;

/**
 * The session list (table Session).
 */
public interface SessionManager {
    IMSession query(String sid) throws SQLException;

    List<IMSession> queryAll() throws SQLException;

    void delete() throws SQLException;

    /**
     * The other parties of the one-to-one sessions, newest first, comma separated.
     */
    String getLastUidString() throws SQLException;

    void hasReadBySids(String[] sids) throws SQLException;

    void updateUnreadBySids(String[] sids) throws SQLException;

    /**
     * Puts a face-to-face group's session in the list, with the tip as its text.
     */
    IMSession privateGroupCreate(TeamInfo teamInfo, String tip) throws SQLException;

    void restoreSendFailedState() throws SQLException;
}
