/*
 * Enumerates three sort orders and one option for hiding dot-prefixed entries.
 */
package com.branoro.filepicker.type;

public enum MoreType {
    /**
     * 按照名称排序
     */
    ORDER_NAME,

    /**
     * 按照时间排序
     */
    ORDER_TIME,

    /**
     * 按照大小排序
     */
    ORDER_SIZE,

    /**
     * 隐藏所有以"."开头的文件夹和文件
     */
    HIDDEN,

}
