package com.branoro.im.sdk.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A team member, stored in table Member under the id the server gives it. role is "1" for the
 * owner, "2" for a manager and "3" for a member.
 */
@DatabaseTable(tableName = "Member")
public class Member implements Serializable {
    @DatabaseField(id = true)
    private String id;
    @DatabaseField(index = true)
    private String team_id;
    @DatabaseField
    private String account;
    @DatabaseField
    private String accountApp;
    @DatabaseField
    private String nick_in_team;
    @DatabaseField
    private String role;

    public String getId() {
        return id;
    }

    public String getTeam_id() {
        return team_id;
    }

    public String getAccount() {
        return account;
    }

    public String getAccountApp() {
        return accountApp;
    }

    public String getNick_in_team() {
        return nick_in_team;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public UserIdentifierInfo getIdentifier() {
        return UserIdentifierInfo.ConstantPool.obtain(account, accountApp, nick_in_team);
    }
}
