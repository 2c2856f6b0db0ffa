/*
 * Serializable entry marked as a file or a folder by fileType (FILE_TYPE_FILE or FILE_TYPE_DIC,
 * defaulting to file), with a level, a parent type id and a selection flag.
 */
package com.jallatro.order.module.warehouse.model;

import java.io.Serializable;

public class CategoryFileInfo implements Serializable{

    public static final int FILE_TYPE_FILE = 0;
    public static final int FILE_TYPE_DIC = 1;

    /**
     * id
     */
    public String id;

    /**
     * 名称
     */
    public String name;

    /**
     * 文件or文件夹
     */
    public int fileType = FILE_TYPE_FILE;

    /**
     * 级别
     */
    public int typeLevel;

    /**
     * 上级类型ID
     */
    public int upTypeId;

    /**
     * 是否已选
     */
    public boolean isSelect;

}
