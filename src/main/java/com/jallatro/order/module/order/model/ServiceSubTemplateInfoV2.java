/*
 * Holds one second-level service type as three strings: a display name, a code and an id. It is a
 * Parcelable, so it can travel in a Bundle or Intent, either alone or inside
 * ServiceTemplateInfoV2.
 */
package com.jallatro.order.module.order.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 服务二级模板信息（服务二级类型）
 *
 */
public class ServiceSubTemplateInfoV2 implements Parcelable {

	public String busiName;// 业务类型名称，显示的内容
	public String busiCode;// 业务类型编码
	public String busiTypeId;// 业务类型id

	public ServiceSubTemplateInfoV2() {

	}

	/**
	 * Reads busiName, busiCode and busiTypeId in the order writeToParcel wrote them. Reordering
	 * either side breaks the match.
	 */
	protected ServiceSubTemplateInfoV2(Parcel in) {
		busiName = in.readString();
		busiCode = in.readString();
		busiTypeId = in.readString();
	}

	public static final Creator<ServiceSubTemplateInfoV2> CREATOR = new Creator<ServiceSubTemplateInfoV2>() {
		@Override
		public ServiceSubTemplateInfoV2 createFromParcel(Parcel in) {
			return new ServiceSubTemplateInfoV2(in);
		}

		@Override
		public ServiceSubTemplateInfoV2[] newArray(int size) {
			return new ServiceSubTemplateInfoV2[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(busiName);
		dest.writeString(busiCode);
		dest.writeString(busiTypeId);
	}
}
