package com.branoro.im.sdk.impl;

import com.branoro.im.sdk.manager.UserManager;
import com.branoro.im.sdk.model.OnlineStatusUser;
import com.branoro.im.sdk.network.IMRequest;
import com.branoro.im.sdk.network.IMResponse;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserManagerImpl implements UserManager {
    @Override
    public OnlineStatusUser refreshOnlineStatus(String[] uids, String[] appkeys) {
        try {
            JSONObject data = new JSONObject().put("users", new JSONArray(uids == null ? new String[0] : uids))
                    .put("appkeys", new JSONArray(appkeys == null ? new String[0] : appkeys));
            IMResponse response = IMRequest.prepare(IMRequest.SID_USER, "refreshOnlineStatus", data).requestSuccess();
            return new Gson().fromJson(response.getData(), OnlineStatusUser.class);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

