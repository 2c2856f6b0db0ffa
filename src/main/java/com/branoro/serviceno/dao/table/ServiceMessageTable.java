/*
 * Holds the table name and column name strings for stored service messages, so callers build
 * queries against one shared set of names. Most values are camel case, but the key column is
 * message_id with an underscore, so names must be copied exactly.
 */
package com.branoro.serviceno.dao.table;

public class ServiceMessageTable {
    //Service号消息表

    //表名
    public static final String FILED_TABLE = "ServiceMessageTable";

    /**是否已经阅读*/
    public static final String FILED_ISREAD = "isRead";

    /**是否已经发送*/
    public static final String FILED_ISSEND = "isSend";

    /**
     * 消息显示顺序
     */
    public static final String FILED_INDEX = "index";

    /**内容字段*/
    public static final String FILED_CONTENT = "content";

    /**类型字段*/
    public static final String FILED_TYPE="type";

    /**更新时间*/
    public static final String FILED_UPDATETIME="updateTime";

    /**消息表主键*/
    public static final String FILED_MESSAGE_ID="message_id";

}
