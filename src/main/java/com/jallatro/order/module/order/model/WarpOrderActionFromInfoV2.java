/*
 * Carries one order action form between screens: the order and track ids, the action's code, name
 * and type, the form layout and the entered values, both as JSON strings, and a count of writable
 * fields. It travels as a Parcelable. writeToParcel writes seven strings followed by one int, and
 * the Parcel constructor reads them back in that same order.
 */
package com.jallatro.order.module.order.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 临时打包表单信息
 *
 */
public class WarpOrderActionFromInfoV2 implements Parcelable {
	
	public String orderId;// 工单ID
	public String trackId;// 工单轨迹ID
	public String actionCode;// 动作代码
	public String actionName;// 动作名称
	public String actionType;// 动作类型  
	public String templateFromList;// 动作表单信息,json字符串
	public String templateEntryValue;// 表单值信息,json字符串
	/**
	 * Starts at 0 on the no-arg constructor, and the Parcel constructor overwrites it with the
	 * stored int.
	 */
	public int writableNums = 0; // 写权限个数
	
	public WarpOrderActionFromInfoV2() {
		
	}

	/**
	 * The read order must match writeToParcel exactly. If one field moves, every later field picks
	 * up the wrong value.
	 */
	protected WarpOrderActionFromInfoV2(Parcel in) {
		orderId = in.readString();
		trackId = in.readString();
		actionCode = in.readString();
		actionName = in.readString();
		actionType = in.readString();
		templateFromList = in.readString();
		templateEntryValue = in.readString();
		writableNums = in.readInt();
	}

	public static final Creator<WarpOrderActionFromInfoV2> CREATOR = new Creator<WarpOrderActionFromInfoV2>() {
		@Override
		public WarpOrderActionFromInfoV2 createFromParcel(Parcel in) {
			return new WarpOrderActionFromInfoV2(in);
		}

		@Override
		public WarpOrderActionFromInfoV2[] newArray(int size) {
			return new WarpOrderActionFromInfoV2[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(orderId);
		dest.writeString(trackId);
		dest.writeString(actionCode);
		dest.writeString(actionName);
		dest.writeString(actionType);
		dest.writeString(templateFromList);
		dest.writeString(templateEntryValue);
		dest.writeInt(writableNums);
	}
}
