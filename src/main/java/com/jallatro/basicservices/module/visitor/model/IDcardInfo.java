/*
 * Plain holder for the fields read from an ID card, with birth date split into three strings and a
 * photo bitmap.
 */
package com.jallatro.basicservices.module.visitor.model;

import android.graphics.Bitmap;

public class IDcardInfo {
	public String name;
	public String sex;
	public String nation;
	public String year;
	public String month;
	public String day;
	public String idNum;
	public String address;
	public String author;
	public String validDate;
	public String cardNo;
	public Bitmap image;
	
}
