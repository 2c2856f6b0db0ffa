package com.branoro.im.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A team (group chat), stored in table TeamInfo keyed by team_id, which is also the sid of its
 * chat. valid is 1 while the user belongs to the team.
 */
@DatabaseTable(tableName = "TeamInfo")
public class TeamInfo implements Parcelable {
    @DatabaseField(id = true)
    private String team_id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String owner;
    @DatabaseField
    private String app_key;
    @DatabaseField
    private String headinfo;
    @DatabaseField
    private String intro;
    @DatabaseField
    private String join_mode;
    @DatabaseField
    private int member_num;
    @DatabaseField
    private String taskmng_id;
    @DatabaseField
    private boolean enable_member_invite;
    @DatabaseField
    private boolean hideTeamTips;
    @DatabaseField
    private int valid = 1;
    @DatabaseField
    private long timetag;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<String> topAccount;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<String> topAppkey;

    public String getTeam_id() {
        return team_id;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwner() {
        return owner;
    }

    public String getApp_key() {
        return app_key;
    }

    public String getHeadinfo() {
        return headinfo;
    }

    public void setHeadinfo(String headinfo) {
        this.headinfo = headinfo;
    }

    public String getIntro() {
        return intro;
    }

    public String getJoin_mode() {
        return join_mode;
    }

    public void setJoin_mode(String join_mode) {
        this.join_mode = join_mode;
    }

    public int getMember_num() {
        return member_num;
    }

    public String getTaskmng_id() {
        return taskmng_id;
    }

    public void setTaskmng_id(String taskmng_id) {
        this.taskmng_id = taskmng_id;
    }

    public boolean isEnable_member_invite() {
        return enable_member_invite;
    }

    public void setEnable_member_invite(boolean enable_member_invite) {
        this.enable_member_invite = enable_member_invite;
    }

    public boolean isHideTeamTips() {
        return hideTeamTips;
    }

    public void setHideTeamTips(boolean hideTeamTips) {
        this.hideTeamTips = hideTeamTips;
    }

    public int getValid() {
        return valid;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    public ArrayList<String> getTopAccount() {
        return topAccount;
    }

    public void setTopAccount(ArrayList<String> topAccount) {
        this.topAccount = topAccount;
    }

    public ArrayList<String> getTopAppkey() {
        return topAppkey;
    }

    public void setTopAppkey(ArrayList<String> topAppkey) {
        this.topAppkey = topAppkey;
    }

    // Handed to the H5 process through IIM and ITeamCreateCallback (AIDL), as its JSON
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<TeamInfo> CREATOR = new Creator<TeamInfo>() {
        @Override
        public TeamInfo createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), TeamInfo.class);
        }

        @Override
        public TeamInfo[] newArray(int size) {
            return new TeamInfo[size];
        }
    };
}
