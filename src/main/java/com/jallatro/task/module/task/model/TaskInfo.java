/*
 * Carries one task record, with its people, posts, reminders, scoring, attachments, references and
 * nested child tasks, between Android components as a Parcelable. writeToParcel flattens the
 * fields in a fixed sequence, and the Parcel constructor, reached through CREATOR, reads them back
 * in exactly that sequence. The sequence differs from the declaration order: groupId, for example,
 * travels after expDate, and communityId comes near the end. Any field added to one method must be
 * added at the same position in the other, or every later value is read into the wrong field.
 */
package com.jallatro.task.module.task.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.framework.form.model.FileInfo;

import java.util.ArrayList;

public class TaskInfo implements Parcelable {
	public String taskId;
	public String planId;
	public String taskName;
	public String groupId;
	public String groupName;
	public String organId;
	public String organName;
	public String communityId;
	public String communityName;
	public int isTop;
	public int isTimeOut;
	public int exeStatus;//任务执行状态0:待处理<当前日期小于任务开始执行日期>  、1：待办<当前日期大于任务开始执行日期>、2、已完成 3：已评分
	public String finishResult;
	public String finishScore;
	public String orderId;
	public String statusCd;
	public String createBy;
	public String createDate;
	public String beginDate;
	public String chargePostId;
	public String collPostId;
	public String checkPostId;
	public String chargePostName;
	public String collPostName;
	public String checkPostName;
	public String chargePersonId;
	public String chargePersonName;
	public String collPersonIds;
	public String collPersonNames;
	public String checkPersonId;
	public String checkPersonName;
	public ArrayList<FileInfo> files;//签名附件信息
	/**
	 * Both constructors start with "1", but the Parcel constructor then overwrites it with
	 * whatever was written, including null.
	 */
	public String privacyStatus="1";//隐私状态 0：关 1：开
	public ArrayList<TaskInfo> childList;
	public String taskPriority;
	public String expDate;
	public String completeTaskCount;
	public String totalTaskCount;
	public String publishPersonName;
	public String itemId;
	public String refPlanTitles;
	public String refPlanIds;
	public String planTitle;//为isRef任务所添加的字段，来源于巡检计划的标题
	public String remark;
	public String exePre;//执行前置条件
	public String bussType;
	public String bussTypeName;
	public String inspectNum;
	public String remindType;//提醒类型0不提醒 1提醒
	public String remindMinute;//提前提醒分钟数
	public ArrayList<RefInfo> refArray;
	public boolean canEditItem;//是否可以编辑项目
	public boolean needOrder;//是否需要工单
	public String scoreMode;//任务考评方式1：通过率  2：评分
	
	
	/**
	 * Each read consumes the next value in the parcel, so this sequence must mirror writeToParcel
	 * line for line; a single missing or extra read shifts all the fields after it.
	 */
	protected TaskInfo(Parcel in) {
		taskId = in.readString();
		planId = in.readString();
		taskName = in.readString();
		groupName = in.readString();
		organId = in.readString();
		organName = in.readString();
		communityName = in.readString();
		isTop = in.readInt();
		isTimeOut = in.readInt();
		exeStatus = in.readInt();
		statusCd = in.readString();
		createBy = in.readString();
		createDate = in.readString();
		beginDate = in.readString();
		chargePostId = in.readString();
		collPostId = in.readString();
		checkPostId = in.readString();
		chargePostName = in.readString();
		collPostName = in.readString();
		checkPostName = in.readString();
		chargePersonId = in.readString();
		chargePersonName = in.readString();
		collPersonIds = in.readString();
		collPersonNames = in.readString();
		checkPersonId = in.readString();
		checkPersonName = in.readString();
		privacyStatus = in.readString();
		// Child tasks are rebuilt recursively with this same CREATOR, so a whole tree of tasks
		// round-trips. A list written as null comes back as null rather than as an empty list.
		childList = in.createTypedArrayList(TaskInfo.CREATOR);
		taskPriority = in.readString();
		expDate = in.readString();
		groupId = in.readString();
		completeTaskCount = in.readString();
		totalTaskCount = in.readString();
		publishPersonName = in.readString();
		itemId = in.readString();
		refPlanTitles = in.readString();
		refPlanIds = in.readString();
		planTitle = in.readString();
		remark = in.readString();
		exePre = in.readString();
		bussType = in.readString();
		bussTypeName = in.readString();
		inspectNum = in.readString();
		remindType = in.readString();
		remindMinute = in.readString();
		orderId = in.readString();
		communityId = in.readString();
		scoreMode = in.readString();
		refArray = in.createTypedArrayList(RefInfo.CREATOR);
		// Booleans travel as one byte each, written as 1 or 0; any non-zero byte reads back as
		// true.
		canEditItem = in.readByte() != 0;
		needOrder = in.readByte() != 0;
		finishResult = in.readString();
		finishScore = in.readString();
		files = in.createTypedArrayList(FileInfo.CREATOR);
	}

	/**
	 * Parcel readers look up this static creator, including the nested childList read above, to
	 * rebuild single instances and arrays.
	 */
	public static final Creator<TaskInfo> CREATOR = new Creator<TaskInfo>() {
		@Override
		public TaskInfo createFromParcel(Parcel in) {
			return new TaskInfo(in);
		}

		@Override
		public TaskInfo[] newArray(int size) {
			return new TaskInfo[size];
		}
	};


	/**
	 * Leaves every field at its default, with numbers 0, booleans false, lists null and
	 * privacyStatus "1", for callers that fill the fields directly.
	 */
	public TaskInfo(){
		super();
	}






	/**
	 * Writes the fields in the order the Parcel constructor reads them; the three lists are
	 * written with writeTypedList, so each element writes itself in turn.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(taskId);
		dest.writeString(planId);
		dest.writeString(taskName);
		dest.writeString(groupName);
		dest.writeString(organId);
		dest.writeString(organName);
		dest.writeString(communityName);
		dest.writeInt(isTop);
		dest.writeInt(isTimeOut);
		dest.writeInt(exeStatus);
		dest.writeString(statusCd);
		dest.writeString(createBy);
		dest.writeString(createDate);
		dest.writeString(beginDate);
		dest.writeString(chargePostId);
		dest.writeString(collPostId);
		dest.writeString(checkPostId);
		dest.writeString(chargePostName);
		dest.writeString(collPostName);
		dest.writeString(checkPostName);
		dest.writeString(chargePersonId);
		dest.writeString(chargePersonName);
		dest.writeString(collPersonIds);
		dest.writeString(collPersonNames);
		dest.writeString(checkPersonId);
		dest.writeString(checkPersonName);
		dest.writeString(privacyStatus);
		dest.writeTypedList(childList);
		dest.writeString(taskPriority);
		dest.writeString(expDate);
		dest.writeString(groupId);
		dest.writeString(completeTaskCount);
		dest.writeString(totalTaskCount);
		dest.writeString(publishPersonName);
		dest.writeString(itemId);
		dest.writeString(refPlanTitles);
		dest.writeString(refPlanIds);
		dest.writeString(planTitle);
		dest.writeString(remark);
		dest.writeString(exePre);
		dest.writeString(bussType);
		dest.writeString(bussTypeName);
		dest.writeString(inspectNum);
		dest.writeString(remindType);
		dest.writeString(remindMinute);
		dest.writeString(orderId);
		dest.writeString(communityId);
		dest.writeString(scoreMode);
		dest.writeTypedList(refArray);
		dest.writeByte((byte) (canEditItem ? 1 : 0));
		dest.writeByte((byte) (needOrder ? 1 : 0));
		dest.writeString(finishResult);
		dest.writeString(finishScore);
		dest.writeTypedList(files);
	}

	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
}
