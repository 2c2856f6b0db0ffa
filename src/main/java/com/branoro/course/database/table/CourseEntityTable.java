/*
 * Names the table and column strings for course resource files. CourseEntityInfo's ORMLite
 * annotations refer to these, so table and field names stay in one place.
 */
package com.branoro.course.database.table;

/**
 * 所有课程的资源文件表
 */
public class CourseEntityTable {
    public static final String NAME = "CourseEntityTable";

    public static final String FILED_ID = "id";
    //所下载的资源文件名 user folder
    public static final String FILED_FILENAME = "filename";
    //文件ID
    public static final String FILED_FILE_ID = "fileID";
    //文件类型
    public static final String FILED_TYPE = "type";
    //文件下载地址
    public static final String FILED_URL = "url";
    //zip包URL
    public static final String FILED_ZIP_URL = "zipurl";
    /**
     * Column for a free-form extra string; CourseEntityInfo does not map the EXTRA_* names below
     * as columns.
     */
    public static final String FILED_EXTRA = "extra";
    public static final String FILED_EXTRA_SIZE = "size";
    public static final String FILED_EXTRA_DOWN_LENGTH = "down_length";
    public static final String FILED_EXTRA_DATE = "date";
    public static final String FILED_EXTRA_STATE = "state";
}
