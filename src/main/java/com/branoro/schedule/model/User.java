package com.branoro.schedule.model;

import com.google.gson.annotations.SerializedName;

/** A person of a calendar share. */
public class User {
    @SerializedName("userid")
    private String userId;
    private String cn;

    public String getUserId() {
        return userId;
    }

    public String getCn() {
        return cn;
    }
}
