/*
 * Describes one file as a parcelable value, holding its name, path, type strings, byte size,
 * modified time, selection flag and a network id. The static showSize turns a byte count into a KB
 * or MB label. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, so any added field must go in the same position in both.
 */
package com.framework.form.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.framework.lib.util.NumberOperUtils;

public class FileInfo implements Parcelable
{

	public String name;
	public String path;
	public String showType;
	public String logicType;
	/**
	 * Length in bytes, as showSize expects it.
	 */
	public long size;
	public String modifiedTime;
	public boolean hasSelected;
	public String netFileId;

	/**
	 * Converts to KB first and switches to MB only above 1024 KB, so 2097152 bytes gives 2048 KB
	 * and then "2MB", while exactly 1048576 bytes stays "1024KB"; the number itself is formatted
	 * by NumberOperUtils.
	 */
	public static String showSize(long size)
	{
		String showSize;
		float fFileSize = size / 1024f;
		if (fFileSize > 1024)
		{
			showSize = NumberOperUtils.formatFloatNumber(fFileSize / 1024f) + "MB";
		} else
		{
			showSize = NumberOperUtils.formatFloatNumber(fFileSize) + "KB";
		}
		return showSize;
	}

	public FileInfo()
	{

	}

	protected FileInfo(Parcel in)
	{
		name = in.readString();
		path = in.readString();
		showType = in.readString();
		logicType = in.readString();
		size = in.readLong();
		modifiedTime = in.readString();
		// A boolean travels as one byte, 1 for true and 0 for false, matching writeToParcel.
		hasSelected = in.readByte() != 0;
		netFileId = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(name);
		dest.writeString(path);
		dest.writeString(showType);
		dest.writeString(logicType);
		dest.writeLong(size);
		dest.writeString(modifiedTime);
		dest.writeByte((byte) (hasSelected ? 1 : 0));
		dest.writeString(netFileId);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Rebuilds instances through the Parcel constructor, so its read order must match
	 * writeToParcel.
	 */
	public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>()
	{
		@Override
		public FileInfo createFromParcel(Parcel in)
		{
			return new FileInfo(in);
		}

		@Override
		public FileInfo[] newArray(int size)
		{
			return new FileInfo[size];
		}
	};
}
