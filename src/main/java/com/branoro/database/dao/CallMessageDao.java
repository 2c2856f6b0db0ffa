package com.branoro.database.dao;

import com.branoro.database.McDatabaseHelper;
import com.branoro.model.CallMessage;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * The call log: one entry per session, its last call.
 */
public class CallMessageDao {

    private Dao<CallMessage, String> dao() throws SQLException {
        return McDatabaseHelper.getHelper().getDao(CallMessage.class);
    }

    /** Records a call, in place of the session's earlier one. */
    public void save(CallMessage message) throws SQLException {
        dao().createOrUpdate(message);
    }

    /** The log, newest first. */
    public List<CallMessage> queryAll() throws SQLException {
        return dao().queryBuilder().orderBy("timestamp", false).query();
    }
}
