/*
 * Holds the column name strings for the service menu table, so queries and mappings all use the
 * same names.
 */
package com.branoro.serviceno.dao.table;

/**
 * 输入菜单对象
 */
public class ServiceMenuTable {

    /**关键字段*/
    public static final String FILED_KEYWORD = "keyword";

    /**标题字段*/
    public static final String FILED_TILE="tile";

    /**类型字段*/
    public static final String FILED_TYPE="type";

    /**菜单表主键*/
    public static final String FILED_MENU_ID="menu_id";

    public static final String FILED_URL = "url";

}
