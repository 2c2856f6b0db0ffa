/*
 * Holds one first-level service template: ids, display alias and icon path, name, two int flags,
 * the chosen second-level type and the list of all second-level types. Parceling writes eight
 * plain fields, then the chosen item, then the list. The Parcel constructor reads them back in
 * exactly that order, so the two must change together.
 */
package com.jallatro.order.module.order.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 服务一级模板信息（服务一级类型）
 *
 */
public class ServiceTemplateInfoV2 implements Parcelable {
	
	public String templateInstId;// 模板实例ID
	public String templateDifId;// 模板具体种类ID
	public String aliasName;// 模板别名，显示的内容
	public String aliasIcon;// 模板图标路径
	public String templateId;// 模板ID
	public String templateName;// 模板名称
	public int isBespeak;// 是否要预约
	public int categoryId;// 类别
	public ServiceSubTemplateInfoV2 hasChoosedBusiType;// 已选二级模板
	public ArrayList<ServiceSubTemplateInfoV2> subTemplateInfoV2s;// 二级模板列表

	public ServiceTemplateInfoV2() {

	}

	protected ServiceTemplateInfoV2(Parcel in) {
		templateInstId = in.readString();
		templateDifId = in.readString();
		aliasName = in.readString();
		aliasIcon = in.readString();
		templateId = in.readString();
		templateName = in.readString();
		isBespeak = in.readInt();
		categoryId = in.readInt();
		// The class loader is needed because writeParcelable stores the concrete class name and
		// readParcelable has to load it. A null selection is written as null and read back as
		// null.
		hasChoosedBusiType = in.readParcelable(ServiceSubTemplateInfoV2.class.getClassLoader());
		// The list is read with the child's CREATOR and needs no class loader. A null list comes
		// back as null.
		subTemplateInfoV2s = in.createTypedArrayList(ServiceSubTemplateInfoV2.CREATOR);
	}

	public static final Creator<ServiceTemplateInfoV2> CREATOR = new Creator<ServiceTemplateInfoV2>() {
		@Override
		public ServiceTemplateInfoV2 createFromParcel(Parcel in) {
			return new ServiceTemplateInfoV2(in);
		}

		@Override
		public ServiceTemplateInfoV2[] newArray(int size) {
			return new ServiceTemplateInfoV2[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(templateInstId);
		dest.writeString(templateDifId);
		dest.writeString(aliasName);
		dest.writeString(aliasIcon);
		dest.writeString(templateId);
		dest.writeString(templateName);
		dest.writeInt(isBespeak);
		dest.writeInt(categoryId);
		// Passing the caller's flags on lets the nested object see the same write flags as its
		// parent.
		dest.writeParcelable(hasChoosedBusiType, flags);
		dest.writeTypedList(subTemplateInfoV2s);
	}
}
