/*
 * Holds the table and column name strings for the course table, so code building its schema or
 * queries can refer to them by constant.
 */
package com.branoro.course.database.table;

/**
 * 所有的课程表
 */
public class CourseTable {
    public static final String NAME = "CourseTable";

    public static final String FILED_ID = "id";
    //课程所属的用户id
    public static final String FILED_UID = "uid";
    //课程所属的对接方的用户id
    public static final String FILED_SID = "sid";
    //课程名
    public static final String FILED_NAME = "name";
    //课程的ID
    public static final String FILED_COURSE_ID = "courseID";
    public static final String FILED_EXTRA = "extra";

}
