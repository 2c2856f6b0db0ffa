/*
 * Stores a contact-to-user link both as an ORMLite row of ContactUserMapTable, with groupId, uid
 * and appKey as the columns, and as an object Gson can read. remarks has no setter, so it gets a
 * value only when reflection-based deserialization fills it.
 */
package com.branoro.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "ContactUserMapTable")
public class ContactUserMap implements Serializable {

    @DatabaseField(columnName = "groupId")
    private int groupId; //默认组ID

    /**
     * Gson reads the id from either "uid" or "fUid" and writes it back as "uid".
     */
    @SerializedName(value = "uid", alternate = {"fUid"})
    @DatabaseField(columnName = "uid")
    private String uid;

    @DatabaseField(columnName = "appKey")
    private String appKey;

    /** The user's memo on this contact, as the server's list hands it (not a column). */
    private String remarks;

    /**
     * Transient, so Java serialization and Gson's default setup skip it, and it is not a column;
     * it stays null until setUser is called.
     */
    private transient OrganizationUser user;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String key) {
        this.appKey = key;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public OrganizationUser getUser() {
        return user;
    }

    public void setUser(OrganizationUser user) {
        this.user = user;
    }
}
