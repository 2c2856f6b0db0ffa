package com.branoro.msmartsdk.access.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public abstract class BaseDao<Entity> {
    /**
     * The first placeholder takes the table name and the second the column list. For example,
     * ("device_type_name", "'device_type' TEXT") gives CREATE TABLE
     * 'device_type_name'('device_type' TEXT).
     */
    static final String CREATE_TABLE = "CREATE TABLE '%s'(%s)";

    protected BaseDao() {

    }

    /**
     * 表名称
     *
     * @return 表名称
     */
    protected abstract String getTableName();

    /**
     * 创建表的 SQL 语句
     *
     * @return 创建表的 SQL 语句
     */
    protected abstract String getCreateTableSql();

    /**
     * 创建表
     *
     * @param db SQLite 数据库引用，注意不是 SQLiteOpenHelper
     */
    protected void onCreateTable(SQLiteDatabase db) {
        // Dropping first lets the table be rebuilt on a rerun, but any rows already in it are
        // lost.
        String dropSql = String.format("DROP TABLE IF EXISTS '%s'", getTableName());
        db.execSQL(dropSql);
        db.execSQL(getCreateTableSql());
    }

    /**
     * 新增记录
     *
     * @param entity 增加对象
     * @return true：成功，false：失败
     */
    public abstract boolean add(Entity entity);

    /**
     * 多条记录插入
     *
     * @param entities table 对应的 entity 列表
     * @return true：成功，false：失败
     */
    public abstract boolean addBatch(List<Entity> entities);

    /**
     * 修改记录
     *
     * @param entity
     * @return true：成功，false：失败
     */
    public abstract boolean update(Entity entity);

    /**
     * 新增或更新记录。如果没有则进行新增，如果有则进行更新
     *
     * @param entity
     * @return true：成功，false：失败
     */
    public abstract boolean addOrUpdate(Entity entity);

    /**
     * 批量删除
     *
     * @param entities
     * @return true：成功，false：失败
     */
    public abstract boolean deleteBatch(List<Entity> entities);

    /**
     * 删除记录
     *
     * @param entity
     * @return true：成功，false：失败
     */
    public abstract boolean delete(Entity entity);

    /**
     * 删除
     *
     * @return 是否成功
     */
    public boolean deleteAll() {
        boolean isSuc = true;
        // This needs DBManager.initDatabase to have run; before that the helper is null.
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            // A null where clause removes every row and returns the number removed.
            int del = db.delete(getTableName(), null, null);
            // An already empty table counts as failure. The early return leaves the transaction
            // unmarked, so nothing is committed.
            if (del <= 0) {
                isSuc = false;
                return isSuc;
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            isSuc = false;
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return isSuc;
    }

    /**
     * 查询记录
     *
     * @return table 记录的 entity 列表
     */
    public abstract List<Entity> queryAll();
}
