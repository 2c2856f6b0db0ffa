package com.jallatro.base.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.framework.lib.util.NumberOperUtils;

/**
 * A file to preview (PreviewFileActivity): its name, path (local or on the server), the type
 * shown, the kind it opens as (doc, xls, ppt, pdf, txt, picture) and its size in bytes.
 */
public class FileInfo implements Parcelable {
    public String name;
    public String path;
    public String showType;
    public String logicType;
    public long size;

    /** KB up to 1024 KB, MB above. */
    public static String showSize(long size) {
        float kb = size / 1024f;
        return kb > 1024 ? NumberOperUtils.formatFloatNumber(kb / 1024f) + "MB"
                : NumberOperUtils.formatFloatNumber(kb) + "KB";
    }

    public FileInfo() {
    }

    protected FileInfo(Parcel in) {
        name = in.readString();
        path = in.readString();
        showType = in.readString();
        logicType = in.readString();
        size = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(showType);
        dest.writeString(logicType);
        dest.writeLong(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };
}
