package com.branoro.im.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.branoro.im.sdk.MIMClient;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One user (account and app key) picked or shown in a list. Two entries are equal when their
 * accounts match ignoring case and their app keys match, an empty app key standing for this
 * client's own.
 */
public class UserIdentifierInfo implements Parcelable {
    private String account;
    private String appKey;
    private String name;
    private int mode;
    private boolean canDelete = true;

    public UserIdentifierInfo(String account, String appKey, String name) {
        this.account = account;
        this.appKey = appKey;
        this.name = name;
    }

    protected UserIdentifierInfo(Parcel in) {
        account = in.readString();
        appKey = in.readString();
        name = in.readString();
        mode = in.readInt();
        canDelete = in.readInt() == 1;
    }

    public String getAccount() {
        return account;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    /**
     * The accounts of the entries, in iteration order.
     */
    public static String[] list2Uids(Collection<UserIdentifierInfo> infos) {
        String[] uids = new String[infos == null ? 0 : infos.size()];
        int i = 0;
        if (infos != null) {
            for (UserIdentifierInfo info : infos) {
                uids[i++] = info.getAccount();
            }
        }
        return uids;
    }

    private static String keyOf(String appKey) {
        return TextUtils.isEmpty(appKey) ? MIMClient.getAppKey() : appKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserIdentifierInfo)) return false;
        UserIdentifierInfo that = (UserIdentifierInfo) o;
        return account != null && that.account != null && account.equalsIgnoreCase(that.account)
                && TextUtils.equals(keyOf(appKey), keyOf(that.appKey));
    }

    @Override
    public int hashCode() {
        return account == null ? 0 : account.toLowerCase().hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(account);
        dest.writeString(appKey);
        dest.writeString(name);
        dest.writeInt(mode);
        dest.writeInt(canDelete ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserIdentifierInfo> CREATOR = new Creator<UserIdentifierInfo>() {
        @Override
        public UserIdentifierInfo createFromParcel(Parcel in) {
            return new UserIdentifierInfo(in);
        }

        @Override
        public UserIdentifierInfo[] newArray(int size) {
            return new UserIdentifierInfo[size];
        }
    };

    /**
     * Hands out one entry per account and app key; a name given later fills in the entry's name.
     */
    public static class ConstantPool {
        private static final Map<String, UserIdentifierInfo> POOL = new ConcurrentHashMap<>();

        public static UserIdentifierInfo obtain(String account, String appKey) {
            return obtain(account, appKey, null);
        }

        public static synchronized UserIdentifierInfo obtain(String account, String appKey, String name) {
            String key = (account == null ? "" : account.toLowerCase()) + "\n" + keyOf(appKey);
            UserIdentifierInfo info = POOL.get(key);
            if (info == null) {
                info = new UserIdentifierInfo(account, appKey, name);
                POOL.put(key, info);
            } else if (name != null) {
                info.setName(name);
            }
            return info;
        }
    }
}
