/*
 * Parcelable pair of a reference id and a reference type. The Parcel constructor reads the two
 * strings in the same order writeToParcel writes them, and CREATOR rebuilds instances through that
 * constructor.
 */
package com.jallatro.task.module.task.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RefInfo implements Parcelable {

	public String refId;     //引用Id
	public String refType;   //引用类型

	public RefInfo() {
	}

	/**
	 * The read order must match writeToParcel, or the id and type would be swapped.
	 */
	protected RefInfo(Parcel in) {
		refId = in.readString();
		refType = in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(refId);
		dest.writeString(refType);
	}

	public static final Creator<RefInfo> CREATOR = new Creator<RefInfo>() {
		@Override
		public RefInfo createFromParcel(Parcel in) {
			return new RefInfo(in);
		}

		@Override
		public RefInfo[] newArray(int size) {
			return new RefInfo[size];
		}
	};
}
