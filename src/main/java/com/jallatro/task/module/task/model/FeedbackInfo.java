/*
 * Carries one feedback entry between Android components as a Parcelable. Its text fields, two
 * string lists and a typed FileInfo list are written by writeToParcel, and the Parcel constructor
 * reads them back. CREATOR calls that constructor when the entry is rebuilt.
 */
package com.jallatro.task.module.task.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.framework.form.model.FileInfo;

import java.util.ArrayList;

public class FeedbackInfo implements Parcelable {

	public String fdId;             
	public String refId;
	public String refType;
	public String fdPerson;     
	public String fdPersonName;      
	public String fdType;  
	public String fdTypeName;
	public String itemName; //所属事项  
	public String fdContent;  
	public ArrayList<String> fileIds;     
	public ArrayList<String> fileUrls;   
	public ArrayList<FileInfo> files;           //图片
	public String createDate;

	public FeedbackInfo() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field in one
	 * place without the other shifts every later value.
	 */
	protected FeedbackInfo(Parcel in) {
		fdId = in.readString();
		refId = in.readString();
		refType = in.readString();
		fdPerson = in.readString();
		fdPersonName = in.readString();
		fdType = in.readString();
		fdTypeName = in.readString();
		itemName = in.readString();
		fdContent = in.readString();
		fileIds = in.createStringArrayList();
		fileUrls = in.createStringArrayList();
		// Needs FileInfo's CREATOR, so FileInfo must itself be Parcelable.
		files = in.createTypedArrayList(FileInfo.CREATOR);
		createDate = in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fdId);
		dest.writeString(refId);
		dest.writeString(refType);
		dest.writeString(fdPerson);
		dest.writeString(fdPersonName);
		dest.writeString(fdType);
		dest.writeString(fdTypeName);
		dest.writeString(itemName);
		dest.writeString(fdContent);
		dest.writeStringList(fileIds);
		dest.writeStringList(fileUrls);
		// Written after the two string lists to match the read order in the constructor.
		dest.writeTypedList(files);
		dest.writeString(createDate);
	}

	public static final Creator<FeedbackInfo> CREATOR = new Creator<FeedbackInfo>() {
		@Override
		public FeedbackInfo createFromParcel(Parcel in) {
			return new FeedbackInfo(in);
		}

		@Override
		public FeedbackInfo[] newArray(int size) {
			return new FeedbackInfo[size];
		}
	};
}
