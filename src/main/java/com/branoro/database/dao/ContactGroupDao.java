package com.branoro.database.dao;

import com.branoro.database.OrgDatabaseHelper;
import com.branoro.model.ContactGroup;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * The user's contact groups (ContactGroupTable).
 */
public class ContactGroupDao {

    private final Dao<ContactGroup, Integer> dao;

    public ContactGroupDao(OrgDatabaseHelper helper) {
        try {
            dao = helper.getDao(ContactGroup.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores a group, keeping when its members were last fetched. */
    public void createOrUpdate(ContactGroup group) throws SQLException {
        ContactGroup old = dao.queryForId(group.getId());
        if (old != null && group.getQueryTimestamp() == 0) {
            group.setQueryTimestamp(old.getQueryTimestamp());
        }
        dao.createOrUpdate(group);
    }

    public void createOrUpdate(List<ContactGroup> groups) throws SQLException {
        for (ContactGroup group : groups) {
            createOrUpdate(group);
        }
    }

    public List<ContactGroup> queryForAll() throws SQLException {
        return dao.queryBuilder().orderBy("id", true).query();
    }

    public ContactGroup queryById(int id) throws SQLException {
        return dao.queryForId(id);
    }

    public void delete(int id) throws SQLException {
        dao.deleteById(id);
    }

    public void updateQueryUserTimestamp(int id) throws SQLException {
        UpdateBuilder<ContactGroup, Integer> builder = dao.updateBuilder();
        builder.where().eq("id", id);
        builder.updateColumnValue("queryTimestamp", System.currentTimeMillis());
        builder.update();
    }
}
