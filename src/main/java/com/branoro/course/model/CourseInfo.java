package com.branoro.course.model;

import com.branoro.course.database.table.CourseTable;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A course a user took from a provider (table CourseTable); its files are CourseEntityInfo rows. */
@DatabaseTable(tableName = CourseTable.NAME)
public class CourseInfo {
    @DatabaseField(generatedId = true, columnName = CourseTable.FILED_ID)
    private int id;
    @DatabaseField(columnName = CourseTable.FILED_UID)
    private String uid;
    @DatabaseField(columnName = CourseTable.FILED_SID)
    private String sid;
    @DatabaseField(columnName = CourseTable.FILED_NAME)
    private String name;
    @DatabaseField(columnName = CourseTable.FILED_COURSE_ID)
    private String courseID;
    @DatabaseField(columnName = CourseTable.FILED_EXTRA)
    private String extra;

    public int getId() {
        return id;
    }
}
