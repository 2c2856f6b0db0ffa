package com.branoro.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An entry of the call log: the last call in a session (a chat, a group or, for a phone number,
 * "service_no_" + the number), who called whom and when.
 */
@DatabaseTable(tableName = "CallMessageTable")
public class CallMessage {

    @DatabaseField(id = true, columnName = "sId")
    private String sId;
    @DatabaseField(columnName = "fId")
    private String fId;
    @DatabaseField(columnName = "fName")
    private String fName;
    @DatabaseField(columnName = "toId")
    private String toId;
    @DatabaseField(columnName = "tel")
    private String tel;
    @DatabaseField(columnName = "timestamp", index = true)
    private long timestamp;

    public String getSId() {
        return sId;
    }

    public void setSId(String sId) {
        this.sId = sId;
    }

    public String getFId() {
        return fId;
    }

    public void setFId(String fId) {
        this.fId = fId;
    }

    public String getFName() {
        return fName;
    }

    public void setFName(String fName) {
        this.fName = fName;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
