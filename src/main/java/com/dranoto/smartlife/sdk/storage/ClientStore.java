package com.dranoto.smartlife.sdk.storage;

import android.content.Context;
import android.os.Build;

import com.dranoto.smartlife.frame.protocol.ClientInfo;
import com.dranoto.smartlife.sdk.data.storage.base.StoreBase;

import java.util.UUID;

/**
 * Who this SDK client is: the app key the host app passed to init, and an account id made once
 * per installation. Both are kept in the SDK preferences; load, save and clear do nothing.
 */
public class ClientStore extends StoreBase {

    /** Version of the SDK frames, sent in every request. */
    private static final String SDK_VERSION = "1.0";

    private static ClientStore instance;

    private ClientStore() {
    }

    public static ClientStore getInstance() {
        if (instance == null) {
            synchronized (ClientStore.class) {
                if (instance == null) {
                    instance = new ClientStore();
                }
            }
        }
        return instance;
    }

    public final String getAccountId() {
        String id = SharedPrefs.getString("client_account_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            SharedPrefs.putString("client_account_id", id);
        }
        return id;
    }

    public final void setAppKey(String appKey) {
        SharedPrefs.putString("client_app_key", appKey);
    }

    public final String getAppKey() {
        return SharedPrefs.getString("client_app_key", null);
    }

    /**
     * The "client" part of a request.
     */
    public final ClientInfo buildClient(Context context) {
        ClientInfo client = new ClientInfo();
        client.caller = "sdk";
        client.pid = context.getPackageName();
        client.oid = getAccountId();
        client.appId = getAppKey();
        client.appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        try {
            client.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            client.appVersion = "";
        }
        client.ts = System.currentTimeMillis();
        client.version = SDK_VERSION;
        client.model = Build.MODEL;
        client.apiLevel = Build.VERSION.SDK_INT;
        return client;
    }

    @Override
    public final boolean load() {
        return true;
    }

    @Override
    public final boolean save() {
        return true;
    }

    @Override
    public final boolean clear() {
        return true;
    }
}
