/*
 * Serializable holder for a visitor and the visit they are registered for, passed between screens
 * as an intent extra. The approval list fills only the visit fields it has before handing it to
 * the approval screen, so the remaining fields arrive null or zero there.
 */
package com.jallatro.basicservices.module.visitor.model;

import java.io.Serializable;
import java.util.List;

public class VisitorInfo implements Serializable{
	public String visitCheckId;
	public String qcodeUrl;
	public String vistDesc;
	public String vistNote;
	public String vistNoteName;
	public String endTime;
	public String isShare;
	public String blackFlag;
	public String userName;
	public String visitorName;
	public String vistCustId;
	public String tel;
	public String visitorTel;
	public String cardType;
	public String cardTypeValue;
	public String cardNbr;
	public String houseName;
	public String custName;
	public String custPhone;
	public String custStatus;
	public String custPersonType;
	public String beginTime;
	public String visitorCarCode;
	public String vistCarBrand;
	public String vistCarColor;
	/**
	 * Text here, unlike the int allowableNum on DoorInfo and VisitorHistoryItemInfo.
	 */
	public String allowableNum;
	public String createTime;
	public String shareCode;
	public String shareUrl;
	public int communityId;
	/**
	 * Counters held as plain fields, filled only where a response sets them.
	 */
	public int vistCount;// 访问次数
	public String lastVistDate;// 最近访问时间
	public int sid;
	public String houseId;
	public int custId;
	public int userType;
	public int status;
	/**
	 * Door entries for this visit; the list may be null when the sender did not fill it.
	 */
	public List<DoorInfo> visitorDoors;
	public String ownAddr;
	public String blackListDate;
	public String blackListReason;
	public String blackListUserName;
	public String codeContent;
	public String effectiveStr;
}
