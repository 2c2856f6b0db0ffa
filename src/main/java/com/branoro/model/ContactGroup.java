package com.branoro.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A contact group of the user (contacts/groupList, contacts/listContactsGroupByUid): stored in
 * ContactGroupTable; its members come with it from the server (contactUserMaps) or from
 * ContactUserMapTable.
 */
@DatabaseTable(tableName = "ContactGroupTable")
public class ContactGroup implements Serializable {

    @DatabaseField(id = true, columnName = "id")
    private int id;

    @DatabaseField(columnName = "name")
    private String name;

    /** When the members were last fetched (ms). */
    @DatabaseField(columnName = "queryTimestamp")
    private long queryTimestamp;

    private List<ContactUserMap> contactUserMaps;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getQueryTimestamp() {
        return queryTimestamp;
    }

    public void setQueryTimestamp(long queryTimestamp) {
        this.queryTimestamp = queryTimestamp;
    }

    public List<ContactUserMap> getContactUserMaps() {
        if (contactUserMaps == null) {
            contactUserMaps = new ArrayList<>();
        }
        return contactUserMaps;
    }

    public void setContactUserMaps(List<ContactUserMap> contactUserMaps) {
        this.contactUserMaps = contactUserMaps;
    }
}
