package com.branoro.commonui.event;

import com.branoro.commonui.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/** The members of a group, loaded for a screen that waits for them. */
public class GetUserListEvent {
    private final ArrayList<UserInfo> users;

    public GetUserListEvent(List<UserInfo> users) {
        this.users = users == null ? null : new ArrayList<>(users);
    }

    public List<UserInfo> getUsers() {
        return users;
    }
}
