/*
 * Serializable holder for one door's fields, used as the element type of the door lists on visitor
 * records.
 */
package com.jallatro.basicservices.module.visitor.model;

import java.io.Serializable;

public class DoorInfo implements Serializable{
	
	public String doorName;
	public boolean isChecked;
	public String doorIdStr;
	public String doorType;
	public String qrCodeUrl;
	public int doorSid;
	public int allowableNum;
	public int hasNum;
	public String doorDesc;
}
