package com.branoro.im.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The login result (loginRes): the user, the privileges and the access token.
 */
public class IMUserInfo implements Parcelable {
    @SerializedName("userInfo")
    private User user;
    private PrivilegesInfo privileges;
    private String accessToken;

    public User getUser() {
        return user;
    }

    public PrivilegesInfo getPrivileges() {
        return privileges;
    }

    public String getAccessToken() {
        return accessToken;
    }

    // Handed to the H5 process through IApplication (AIDL), as its JSON
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<IMUserInfo> CREATOR = new Creator<IMUserInfo>() {
        @Override
        public IMUserInfo createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), IMUserInfo.class);
        }

        @Override
        public IMUserInfo[] newArray(int size) {
            return new IMUserInfo[size];
        }
    };

    public static class User {
        private String username;
        private String name;
        private Extras extras;

        public String getUsername() {
            return username;
        }

        public String getName() {
            return name;
        }

        public Extras getExtras() {
            return extras;
        }
    }

    public static class Extras {
        private String cookies;
        private String tokenPwd;
        private String employeeNumber;
        private String idcard;
        private IdmToken idmToken;

        public String getCookies() {
            return cookies;
        }

        public void setCookies(String cookies) {
            this.cookies = cookies;
        }

        public String getTokenPwd() {
            return tokenPwd;
        }

        public String getEmployeeNumber() {
            return employeeNumber;
        }

        public String getIdcard() {
            return idcard;
        }

        public IdmToken getIdmToken() {
            return idmToken;
        }
    }

    public static class IdmToken {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
