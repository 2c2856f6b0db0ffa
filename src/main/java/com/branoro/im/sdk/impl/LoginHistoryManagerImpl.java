package com.branoro.im.sdk.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.LoginHistoryManager;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the accounts that logged in, and the last one, in the preferences file "im_login".
 */
public class LoginHistoryManagerImpl implements LoginHistoryManager {

    private SharedPreferences preferences() {
        return MIMClient.getContext().getSharedPreferences("im_login", Context.MODE_PRIVATE);
    }

    @Override
    public boolean exists(String username) {
        return !TextUtils.isEmpty(username) && preferences().getStringSet("users", new LinkedHashSet<String>()).contains(username);
    }

    @Override
    public void save(String username) {
        if (TextUtils.isEmpty(username)) {
            return;
        }
        Set<String> users = new LinkedHashSet<>(preferences().getStringSet("users", new LinkedHashSet<String>()));
        users.add(username);
        preferences().edit().putStringSet("users", users).putString("last", username).commit();
    }

    @Override
    public String getLastUser() {
        return MIMClient.getContext() == null ? null : preferences().getString("last", null);
    }
}
