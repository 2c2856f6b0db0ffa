/*
 * Holds one file's display, size and selection data and passes it between Android components as a
 * Parcelable. The Parcel constructor reads fields in exactly the order writeToParcel writes them,
 * and CREATOR is the hook the framework calls to rebuild an instance or an array. showSize is a
 * static helper that turns a byte count into KB or MB text and does not touch any instance fields.
 */
package com.framework.template.model.other;

import android.os.Parcel;
import android.os.Parcelable;

import com.framework.lib.util.NumberOperUtils;

/**
 * 文件(共用)
 */
public class FileInfo implements Parcelable {

    public String name;
    public String path;
    public String showType;//文件类型显示
    public String logicType;//文件类型区分logic
    public long size;
    public String modifiedTime;
    public boolean hasSelected;

    public String netFileId;//网络文件

    /**
     * 格式化文件大小
     */
    public static String showSize(long size) {
        // Dividing by 1024f gives kilobytes as a float, so 512 bytes passes 0.5 rather than
        // integer 0; 2,097,152 bytes gives 2048 KB, which is over 1024 and is shown as 2 MB.
        float sizeFloat = size / 1024f;
        // The test is strictly greater, so exactly 1,048,576 bytes stays in KB and is passed as
        // 1024.
        if (sizeFloat > 1024) {
            return NumberOperUtils.formatFloatNumber(sizeFloat / 1024) + "MB";
        }
        return NumberOperUtils.formatFloatNumber(sizeFloat) + "KB";
    }

    public FileInfo() {
    }

    /**
     * Must read fields in the same order and with the same types as writeToParcel, or every later
     * field gets shifted data.
     */
    protected FileInfo(Parcel in) {
        name = in.readString();
        path = in.readString();
        showType = in.readString();
        logicType = in.readString();
        size = in.readLong();
        modifiedTime = in.readString();
        // The boolean travels as a byte, and any nonzero value reads back as true.
        hasSelected = in.readByte() != 0;
        netFileId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(showType);
        dest.writeString(logicType);
        dest.writeLong(size);
        dest.writeString(modifiedTime);
        dest.writeByte((byte) (hasSelected ? 1 : 0));
        dest.writeString(netFileId);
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
