/*
 * Public fields read from an ID card. The Bitmap image is transient, so it is dropped when the
 * object is serialized.
 */
package com.branoro.util.jinglun;

import android.graphics.Bitmap;

import java.io.Serializable;

public class IDCardInfo implements Serializable {
	public transient Bitmap image;
	public String author;
	public String cardNo;
	public String address; 
	public String nation;
	public String day; 
	public String month;
	public String year;
	public String sex;
	public String name;
	public String idNum ;
	public String validDate;
}
