/*
 * Maps one row of CourseEntityTable to a Serializable ORMLite object, taking its column names from
 * CourseEntityTable's constants. Extending BaseDaoEnabled lets a row be created, refreshed or
 * updated through the object itself once a DAO is set. The foreign courseInfo field links the file
 * to its CourseInfo.
 */
package com.branoro.course.model;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.branoro.course.database.table.CourseEntityTable;

import java.io.Serializable;

@DatabaseTable(tableName = CourseEntityTable.NAME)
public class CourseEntityInfo extends BaseDaoEnabled<CourseEntityInfo, Integer> implements Serializable {

    /**
     * generatedId means the database assigns the id on insert; until then the field holds 0.
     */
    @DatabaseField(columnName = CourseEntityTable.FILED_ID, generatedId = true)
    private int id;
    @DatabaseField(columnName = CourseEntityTable.FILED_FILENAME)
    private String filename;
    @DatabaseField(columnName = CourseEntityTable.FILED_FILE_ID)
    private String fileID;
    @DatabaseField(columnName = CourseEntityTable.FILED_TYPE)
    private String type;
    @DatabaseField(columnName = CourseEntityTable.FILED_URL)
    private String url;
    @DatabaseField(columnName = CourseEntityTable.FILED_ZIP_URL)
    private String zipurl;

    @DatabaseField(columnName = CourseEntityTable.FILED_EXTRA)
    private String extra;

    /**
     * Stored as the CourseInfo's id; foreignAutoRefresh makes ORMLite load the whole CourseInfo
     * when this row is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private CourseInfo courseInfo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public CourseInfo getCourseInfo() {
        return courseInfo;
    }

    public void setCourseInfo(CourseInfo courseInfo) {
        this.courseInfo = courseInfo;
    }

    public void setZipurl(String zipurl) {
        this.zipurl = zipurl;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFileID(String fileID) {
        this.fileID = fileID;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getZipurl() {
        return zipurl;
    }

    public String getFilename() {
        return filename;
    }

    public String getFileID() {
        return fileID;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Lower-cases type in place as a side effect, or turns a null or empty type into an empty
     * string, then matches substrings. For example, "Video/MP4" becomes "video/mp4" and returns
     * true, while null becomes "" and returns false.
     */
    public boolean isVideoType(){
        if(!TextUtils.isEmpty(type)){
            type = type.toLowerCase();
        }else{
            type = "";
        }
        return type.contains("video") || type.contains("audio");
    }
}
