/*
 * Turns rows of an Android Cursor into organization model objects, either departments or users, by
 * matching each column name to a setter. parseAsList walks the cursor from its first row and
 * builds one node per row through parse. It attaches the given parent and closes the cursor when
 * done or on failure. parse picks the user or department reader by whether the result set has a
 * uid column, and merge chains several cursors into one MergeCursor.
 */
package com.branoro.database;

import android.database.Cursor;
import android.database.MergeCursor;
import android.support.annotation.NonNull;

import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;

import java.util.ArrayList;
import java.util.List;

public class CursorUtils {

    @NonNull
    public static <T extends OrganizationNode> List<T> parseAsList(@NonNull Cursor cursor) {
        // Nodes built this way get a null parent.
        return parseAsList(cursor, null);
    }

    @NonNull
    public static <T extends OrganizationNode> List<T> parseAsList(@NonNull Cursor cursor, OrganizationNode parent) {
        List<T> nodeList = new ArrayList<>();

        // The cursor is always closed here, even if a row fails to parse, so callers must not read
        // from it afterwards. An empty cursor gives an empty list, since moveToFirst returns
        // false.
        try {
            if (cursor.moveToFirst()) {
                do {
                    T node = parse(cursor);
                    // Every row gets the same parent, so one call builds one level of the tree.
                    node.setParent(parent);
                    nodeList.add(node);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return nodeList;
    }

    @NonNull
    public static <T extends OrganizationNode> T parse(@NonNull Cursor cursor) {
        // The column set decides the type for every row alike: a result with a uid column is read
        // as users, any other as departments. The cast is unchecked, so asking for the wrong
        // subtype fails with ClassCastException only where the caller reads an element as that
        // type.
        return cursor.getColumnIndex("uid") == -1 ? (T) parseAsDepart(cursor) : (T) parseAsUser(cursor);
    }


    @NonNull
    public static OrganizationDepart parseAsDepart(@NonNull Cursor cursor) {
        OrganizationDepart depart = new OrganizationDepart();

        // Columns are matched by exact, case-sensitive name. Unlisted columns are skipped and
        // absent ones keep the object's defaults, so a partial projection gives a partly filled
        // department.
        for (int i = 0; i < cursor.getColumnCount(); ++i) {
            String columnName = cursor.getColumnName(i);

            switch (columnName) {
                case "departmentName":
                    depart.setDepartmentName(cursor.getString(i));
                    break;
                case "departmentNumber":
                    depart.setDepartmentNumber(cursor.getString(i));
                    break;
                case "displayId":
                    depart.setDisplayId(cursor.getString(i));
                    break;
                case "displayName":
                    depart.setDisplayName(cursor.getString(i));
                    break;
                case "isRoot":
                    depart.setIsRoot(cursor.getString(i));
                    break;
                case "mail":
                    depart.setMail(cursor.getString(i));
                    break;
                case "modifytimestamp":
                    depart.setModifytimestamp(cursor.getString(i));
                    break;
                case "ostyle":
                    depart.setOstyle(cursor.getString(i));
                    break;
                case "parentId":
                    depart.setParentId(cursor.getString(i));
                    break;
                case "parentName":
                    depart.setParentName(cursor.getString(i));
                    break;
                case "code":
                    depart.setCode(cursor.getString(i));
                    break;
                // Stored as an integer: only 1 reads as visible, and 0 or any other value as
                // hidden.
                case "visible":
                    depart.setVisible(cursor.getInt(i) == 1);
                    break;
                case "displayNameEn":
                    depart.setDisplayNameEn(cursor.getString(i));
                    break;
                case "queryDeptTimestamp":
                    // Timestamps are read as longs; hasSubs and empCount are read as ints.
                    depart.setQueryDeptTimestamp(cursor.getLong(i));
                    break;
                case "queryUserTimestamp":
                    depart.setQueryUserTimestamp(cursor.getLong(i));
                    break;
                case "hasSubs":
                    depart.setHasSubs(cursor.getInt(i));
                    break;
                case "empCount":
                    depart.setEmpCount(cursor.getInt(i));
                    break;
            }
        }

        return depart;
    }

    @NonNull
    public static OrganizationUser parseAsUser(@NonNull Cursor cursor) {
        OrganizationUser user = new OrganizationUser();

        // User columns are mostly lower case, such as departmentname and departmentnumber, unlike
        // the department spellings above. A column spelled the other way is silently ignored.
        for (int i = 0; i < cursor.getColumnCount(); ++i) {
            String columnName = cursor.getColumnName(i);

            switch (columnName) {
                case "cn":
                    user.setCn(cursor.getString(i));
                    break;
                case "companyname":
                    user.setCompanyname(cursor.getString(i));
                    break;
                case "companynumber":
                    user.setCompanynumber(cursor.getString(i));
                    break;
                case "departmentname":
                    user.setDepartmentname(cursor.getString(i));
                    break;
                case "departmentnumber":
                    user.setDepartmentnumber(cursor.getString(i));
                    break;
                case "empstatus":
                    user.setEmpstatus(cursor.getString(i));
                    break;
                case "gender":
                    user.setGender(cursor.getString(i));
                    break;
                case "mail":
                    user.setMail(cursor.getString(i));
                    break;
                case "manager":
                    user.setManager(cursor.getString(i));
                    break;
                case "mobile":
                    user.setMobile(cursor.getString(i));
                    break;
                case "modifytimestamp":
                    user.setModifytimestamp(cursor.getString(i));
                    break;
                case "position":
                    user.setPosition(cursor.getString(i));
                    break;
                case "positionname":
                    user.setPositionname(cursor.getString(i));
                    break;
                case "positiontype":
                    user.setPositiontype(cursor.getString(i));
                    break;
                case "py":
                    user.setPy(cursor.getString(i));
                    break;
                case "rank":
                    user.setRank(cursor.getString(i));
                    break;
                case "telephonenumber":
                    user.setTelephonenumber(cursor.getString(i));
                    break;
                case "uid":
                    user.setUid(cursor.getString(i));
                    break;
                case "contactExtras":
                    user.setContactExtras(cursor.getString(i));
                    break;
                case "extras":
                    user.setExtras(cursor.getString(i));
                    break;
                case "codeDept":
                    user.setCodeDept(cursor.getString(i));
                    break;
                // Same integer convention as for departments: only 1 means visible.
                case "visible":
                    user.setVisible(cursor.getInt(i) == 1);
                    break;
                case "appkey":
                    user.setAppkey(cursor.getString(i));
                    break;
                case "en":
                    user.setEn(cursor.getString(i));
                    break;
                case "departmentnameEn":
                    user.setDepartmentnameEn(cursor.getString(i));
                    break;
                case "positionnameEn":
                    user.setPositionNameEn(cursor.getString(i));
                    break;
                case "photo":
                    user.setPhoto(cursor.getString(i));
                    break;
                case "positionIdx":
                    user.setPositionIdx(cursor.getInt(i));
                    break;
            }
        }

        return user;
    }

    /**
     * Rows come from each cursor in argument order. Closing the result closes all of them, so
     * passing it to parseAsList closes every source cursor.
     */
    public static MergeCursor merge(Cursor... cursor) {
        return new MergeCursor(cursor);
    }
}
