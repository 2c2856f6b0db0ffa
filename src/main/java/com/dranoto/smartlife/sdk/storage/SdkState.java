/*
 * Keeps the SDK session and oid strings, caching each in a field and writing it through to shared
 * preferences when set; each getter reads preferences only while its field is still null. The
 * StoreBase operations do no database work. The initialized flag is static and lives only in
 * preferences.
 */
package com.dranoto.smartlife.sdk.storage;

import com.dranoto.smartlife.sdk.data.storage.base.StoreBase;

public class SdkState extends StoreBase {
    private static SdkState instance;
    private String oid;
    private String session;

    private SdkState() {
    }

    public static SdkState getInstance() {
        if (instance == null) {
            synchronized (SdkState.class) {
                if (instance == null) {
                    instance = new SdkState();
                }
            }
        }
        return instance;
    }

    public static void setInitialized(boolean initialized) {
        SharedPrefs.getInstance();
        SharedPrefs.putBoolean("sdk_init", initialized);
    }

    public static boolean isInitialized() {
        SharedPrefs.getInstance();
        return SharedPrefs.getBoolean("sdk_init");
    }

    public final void setSession(String session) {
        this.session = session;
        SharedPrefs.getInstance();
        SharedPrefs.putString("sdk_session", session);
    }

    public final void setOid(String oid) {
        this.oid = oid;
        SharedPrefs.getInstance();
        SharedPrefs.putString("sdk_oid", oid);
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

    public final String getSession() {
        // A missing key leaves the field null, so each later call reads preferences again until a
        // value has been stored.
        if (this.session == null) {
            SharedPrefs.getInstance();
            this.session = SharedPrefs.getString("sdk_session", null);
        }
        return this.session;
    }

    public final String getOid() {
        if (this.oid == null) {
            SharedPrefs.getInstance();
            this.oid = SharedPrefs.getString("sdk_oid", null);
        }
        return this.oid;
    }

    @Override
    public final int count() {
        return 0;
    }
}
