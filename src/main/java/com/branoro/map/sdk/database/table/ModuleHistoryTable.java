/*
 * Column names for module usage history records: record id, use count and time of last use.
 */
package com.branoro.map.sdk.database.table;

/**
 * 描述：本地应用使用记录表
 */
public class ModuleHistoryTable {

    public static final String FIELD_HISTORY_ID = "history_id";
    public static final String FIELD_COUNT = "count";   //次数
    public static final String FIELD_LAST_TIME = "lastTime";
}
