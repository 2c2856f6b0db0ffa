/*
 * One visit record as shown in the history and approval lists, Serializable so a whole item can be
 * passed as an intent extra to the detail screen.
 */
package com.jallatro.basicservices.module.visitor.model;

import java.io.Serializable;
import java.util.List;

public class VisitorHistoryItemInfo implements Serializable{
	public String visitorName;
	public String cardType;
	public String cardNbr;
	public String carNbr;
	public String carBrand;
	public String carColor;
	public String isShare;
	public String vistNote;
	public String visitorTel;
	public String vistDesc;
	/**
	 * Held as an int here, while VisitorInfo keeps its allowableNum as a String.
	 */
	public int allowableNum;
	public String houseName;
	public String beginTime;
	public String endTime;
	public int status;
	public String createTime;
	public String shareCode;
	public int communityId;
	public int sid;
	public int vistLogid;
	public String visitCheckId;
	public String qcodeUrl;
	/**
	 * Each element is a DoorInfo, which is also Serializable.
	 */
	public List<DoorInfo> doorList;
	
}
