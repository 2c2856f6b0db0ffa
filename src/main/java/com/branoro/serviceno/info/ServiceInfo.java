package com.branoro.serviceno.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A service number (account) the user subscribes to, as the server describes it and as it is kept
 * in the user's service database: its sid, title, icon, summary, the title's pinyin (letter) for
 * sorting, and whether it is blocked or deleted.
 */
@DatabaseTable(tableName = "ServiceInfo")
public class ServiceInfo implements Parcelable {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(unique = true)
    private int sid;
    @DatabaseField
    private String uid;
    @DatabaseField
    private String title;
    @DatabaseField
    private String icon;
    @DatabaseField
    private String summary;
    @DatabaseField
    private String letter;
    @DatabaseField
    private int isBlock;
    @DatabaseField
    private int isDeleted;
    @DatabaseField
    private int isSub;

    public ServiceInfo() {
    }

    protected ServiceInfo(Parcel in) {
        id = in.readInt();
        sid = in.readInt();
        uid = in.readString();
        title = in.readString();
        icon = in.readString();
        summary = in.readString();
        letter = in.readString();
        isBlock = in.readInt();
        isDeleted = in.readInt();
        isSub = in.readInt();
    }

    public int getId() {
        return id;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getSummary() {
        return summary;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public int getIsBlock() {
        return isBlock;
    }

    public void setIsBlock(int isBlock) {
        this.isBlock = isBlock;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    /** Whether the user subscribes to it (a number found by search or detail may not be). */
    public boolean isSub() {
        return isSub == 1;
    }

    /** Disabled: blocked or deleted on the server. */
    public boolean isD() {
        return isBlock == 1 || isDeleted == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(sid);
        dest.writeString(uid);
        dest.writeString(title);
        dest.writeString(icon);
        dest.writeString(summary);
        dest.writeString(letter);
        dest.writeInt(isBlock);
        dest.writeInt(isDeleted);
        dest.writeInt(isSub);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ServiceInfo> CREATOR = new Creator<ServiceInfo>() {
        @Override
        public ServiceInfo createFromParcel(Parcel in) {
            return new ServiceInfo(in);
        }

        @Override
        public ServiceInfo[] newArray(int size) {
            return new ServiceInfo[size];
        }
    };
}
