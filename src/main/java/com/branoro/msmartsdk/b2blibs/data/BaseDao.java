/*
 * Declares the common contract for table-backed data-access objects over an Android SQLite
 * database. A subclass supplies its table name and CREATE statement, and DBManager calls
 * onCreateTable when the database file is first created.
 */
package com.branoro.msmartsdk.b2blibs.data;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * DAO基类
 *
 */

public abstract class BaseDao<Entity> {

    /**
     * Template filled with the quoted table name, then the comma-separated column definitions.
     */
    static final String CREATE_TABLE = "CREATE TABLE '%s'(%s)";

    protected BaseDao() {

    }

    protected abstract String getTableName();

    protected abstract String getCreateTableSql();

    protected void onCreateTable(SQLiteDatabase db) {
        //不管数据库结构有没有改变,都删除之前的表重新建表
        db.execSQL(String.format("DROP TABLE IF EXISTS '%s'", getTableName()));
        db.execSQL(getCreateTableSql());
    }

    public abstract boolean add(Entity entity);

    public abstract boolean addBatch(List<Entity> list);

    public abstract boolean addOrUpdate(Entity entity);

    public abstract boolean update(Entity entity);

    public abstract boolean delete(Entity entity);

    public abstract boolean deleteBatch(List<Entity> list);

    public abstract List<Entity> queryAll();

    public abstract Entity queryByPrimaryKey(String key);
}
