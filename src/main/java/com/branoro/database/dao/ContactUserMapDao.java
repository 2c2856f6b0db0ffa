package com.branoro.database.dao;

import com.branoro.database.OrgDatabaseHelper;
import com.branoro.model.ContactUserMap;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;

/**
 * Who is in which contact group (ContactUserMapTable).
 */
public class ContactUserMapDao {

    private final Dao<ContactUserMap, Void> dao;

    public ContactUserMapDao(OrgDatabaseHelper helper) {
        try {
            dao = helper.getDao(ContactUserMap.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds the member to the group unless he is in it already. */
    public void createIfNoExist(ContactUserMap map) throws SQLException {
        long count = dao.queryBuilder().where().eq("groupId", map.getGroupId()).and().eq("uid", map.getUid())
                .and().eq("appKey", map.getAppKey()).countOf();
        if (count == 0) {
            dao.create(map);
        }
    }

    /** Empties the group. */
    public void delete(int groupId) throws SQLException {
        DeleteBuilder<ContactUserMap, Void> builder = dao.deleteBuilder();
        builder.where().eq("groupId", groupId);
        builder.delete();
    }
}
