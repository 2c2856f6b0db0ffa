package com.branoro.serviceno.dao;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/** A table of the user's service database. */
public abstract class BaseDao<T, ID> {

    public abstract Dao<T, ID> getDao() throws SQLException;

    public void insert(T item) throws SQLException {
        getDao().create(item);
    }
}
