package com.branoro.map.sdk.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.branoro.map.sdk.database.table.CategoryTable;

import java.util.List;

/**
 * 功能描述：模块分类 <br>
 * A category of the catalogue; its modules come with it from the server and are stored in the
 * module table (by category name), not here.
 */
@DatabaseTable(tableName = CategoryTable.TABLE_NAME)
public class CategoryInfo {

    @DatabaseField(id = true, columnName = CategoryTable.FIELD_ID)
    private int id;
    @DatabaseField(columnName = CategoryTable.FIELD_NAME)
    private String name;
    @DatabaseField(columnName = CategoryTable.FIELD_SEQ)
    private int seq;

    private List<ModuleInfo> modules;

    public String getName() {
        return name;
    }

    public int getSeq() {
        return seq;
    }

    public List<ModuleInfo> getModules() {
        return modules;
    }
}
