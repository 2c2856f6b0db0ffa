/*
 * Abstract ORMLite helper. Subclasses supply the Dao through getDao, and queryAll and
 * createOrUpdate delegate to it, fetching the Dao again on each call and passing any SQLException
 * on.
 */
package com.branoro.common.sdk.dao;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public abstract class BaseDao<T, ID> {

    public abstract Dao<T, ID> getDao() throws SQLException;

    public List<T> queryAll() throws SQLException {
        return getDao().queryForAll();
    }

    /**
     * create or update the entity
     */
    public void createOrUpdate(T entity) throws SQLException {
        getDao().createOrUpdate(entity);
    }

}
