package com.branoro.map.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.common.sdk.util.URL;

/**
 * 功能描述：应用版本 <br>
 * The latest version of the app the platform offers (CheckUpdate.latestVersion).
 */
public class VersionInfo implements Parcelable {

    private String version;
    private int buildNo;
    /** Where the installer is downloaded from. */
    private String bundle;
    private String releaseNote;
    private boolean forceUpdate;

    public String getVersion() {
        return version;
    }

    public int getBuildNo() {
        return buildNo;
    }

    public String getBundle() {
        return bundle;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    /** Newer than the installed build. */
    public boolean hasNewVersion() {
        return buildNo > URL.APP_BUILD;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(version);
        dest.writeInt(buildNo);
        dest.writeString(bundle);
        dest.writeString(releaseNote);
        dest.writeInt(forceUpdate ? 1 : 0);
    }

    protected VersionInfo(Parcel in) {
        version = in.readString();
        buildNo = in.readInt();
        bundle = in.readString();
        releaseNote = in.readString();
        forceUpdate = in.readInt() == 1;
    }

    public static final Creator<VersionInfo> CREATOR = new Creator<VersionInfo>() {
        @Override
        public VersionInfo createFromParcel(Parcel in) {
            return new VersionInfo(in);
        }

        @Override
        public VersionInfo[] newArray(int size) {
            return new VersionInfo[size];
        }
    };
}
