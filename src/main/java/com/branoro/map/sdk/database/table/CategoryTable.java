/*
 * Holds the category table name and its column names as string constants, so every query and
 * mapping uses one spelling.
 */
package com.branoro.map.sdk.database.table;

/**
 * 描述：分类表
 */
public class CategoryTable {

    public static final String TABLE_NAME = "CategoryTable";

    public static final String FIELD_ICON = "icon"; //图标
    public static final String FIELD_ALIAS = "alias"; //别名
    public static final String FIELD_NAME = "name";   //分类名
    public static final String FIELD_SUMMARY = "summary"; //描述
    public static final String FIELD_ID = "id";
    public static final String FIELD_SEQ = "seq";
}
