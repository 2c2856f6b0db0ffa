package com.branoro.bean;

import android.content.Context;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.utils.GroupUtil;

import java.util.List;

/**
 * Makes a group chat of the chosen people and the user (named after them); the IM answers with
 * TeamCreatedEvent.
 */
public class GroupBean {

    private static GroupBean instance;

    private final Context context;

    private GroupBean(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GroupBean getInstance(Context context) {
        if (instance == null) {
            synchronized (GroupBean.class) {
                if (instance == null) {
                    instance = new GroupBean(context);
                }
            }
        }
        return instance;
    }

    public void createGroup(List<UserIdentifierInfo> members, String from, String fromName) {
        StringBuilder name = new StringBuilder(fromName == null ? "" : fromName);
        for (UserIdentifierInfo member : members) {
            if (name.length() > 15) {
                break;
            }
            if (member.getName() != null && !member.getName().isEmpty()) {
                name.append(name.length() > 0 ? "," : "").append(member.getName());
            }
        }
        MIMClient.getManager(GroupChatManager.class).createGroup(members, GroupUtil.randomHeadPic(), from, name.toString());
    }
}
