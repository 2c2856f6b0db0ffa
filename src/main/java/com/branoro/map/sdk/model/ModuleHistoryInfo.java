/*
 * Maps one usage record per row of the ModuleHistory table: how often a module was used and when
 * it was last used. Through BaseDaoEnabled the record can be saved or refreshed through its own
 * DAO.
 */
package com.branoro.map.sdk.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.branoro.map.sdk.database.table.ModuleTable;

import java.io.Serializable;
import java.util.Date;

/**
 * 功能描述：模块使用记录 <br>
 */
@DatabaseTable(tableName = "ModuleHistory")
public class ModuleHistoryInfo extends BaseDaoEnabled<ModuleHistoryInfo, Integer> implements Serializable {
    /**
     * The database assigns the id when the row is inserted.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * The column stores the linked module's id under the identifier name; foreignAutoRefresh loads
     * the full ModuleInfo whenever a history row is read.
     */
    @DatabaseField(columnName = ModuleTable.FIELD_IDENTIFIER, foreign = true, foreignAutoRefresh = true)
    private ModuleInfo module;
    /**
     * The column names default to the field names, count and lastTime, which match
     * ModuleHistoryTable.
     */
    @DatabaseField
    private int count;
    @DatabaseField
    private Date lastTime;


    public int getCount() {
        return count;
    }
    public ModuleInfo getModule() {
        return module;
    }

    public void setModule(ModuleInfo module) {
        this.module = module;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public Date getLastTime() {
        return lastTime;
    }

    public void setLastTime(Date lastTime) {
        this.lastTime = lastTime;
    }

    public void setId(int id) {
        this.id = id;
    }
}
