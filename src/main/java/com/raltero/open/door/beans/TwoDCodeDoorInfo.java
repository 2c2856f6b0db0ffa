/*
 * Builds the text payload of a QR door key. The payload is a head of the form <E expiry,G
 * serial,useCount,B[blocked nodes]>, then "|", then a body of {date}@{sign}& pairs. Each sign is
 * DeviceUtils.MD516bit of the head plus "{date}" plus a key, and it is computed inside the
 * constructors. Every field that createHead reads must therefore be assigned before the first
 * DateGroup is built. The constructors differ in how many dates and keys they combine, and the
 * two-argument one creates a short-lived key for today.
 */
package com.raltero.open.door.beans;

import com.raltero.open.door.utils.DeviceUtils;
import com.raltero.open.door.utils.MyLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 二维码门钥匙数据
 *
 */
public final class TwoDCodeDoorInfo {

	
	/**有效期*/
	private String ExpireDate;
	/**流水号*/
	private String GlobalSerialNo;
	/**使用次数，0不限制次数，大于0代表限制次数*/
	private String UseCount;
	/**不包括，以逗号分隔*/
	private ArrayList<String> BlackNodes;
	/**二元组数据*/
	private ArrayList<DateGroup> DataGroups;
	
	/**0不限制次数*/
	public static final String USERCOUT_UNLIMIT = "0";
	/**访客临时钥匙*/
	public static final String USERCOUT_VISITOR = "5";
	
	
	/**
	 * 构造 一天内多个不连续的日期的预约访客.业主类型
	 * @param expireDate
	 * @param globalSerialNo
	 * @param useCount
	 * @param blackNodes
	 * @param sigValues 密钥
	 * @param dateGroup 日期
	 */
	public TwoDCodeDoorInfo(String expireDate,String globalSerialNo,String useCount,ArrayList<String> blackNodes,ArrayList<String> sigValues,ArrayList<String> dateGroup)
	{
		this.ExpireDate = expireDate;
		this.GlobalSerialNo = globalSerialNo;
		this.UseCount = useCount;
		this.BlackNodes = blackNodes;
		// One DateGroup is made per (date, key string) pair, with dates in the outer loop. For
		// example, 2 dates and 3 keys give 6 groups in the order d1k1, d1k2, d1k3, d2k1 and so on.
		// A null dateGroup or sigValues list throws NullPointerException here.
		DataGroups = new ArrayList<>();
		for (int i = 0; i < dateGroup.size(); i++) {
			for (int j = 0; j < sigValues.size(); j++) {
				DateGroup aGroup = new DateGroup(dateGroup.get(i),createSign(createHead(), dateGroup.get(i), sigValues.get(j)));
				DataGroups.add(aGroup);
			}
		}
	}
	
	/**
	 * 构造 一天内一个日期或连续的日期 员工模式
	 * @param expireDate
	 * @param globalSerialNo
	 * @param useCount
	 * @param sigValues 密钥
	 * @param dateGroup 日期
	 */
	public TwoDCodeDoorInfo(String expireDate,String globalSerialNo,String useCount,String sigValues,String dateGroup)
	{
		this.ExpireDate = expireDate;
		this.GlobalSerialNo = globalSerialNo;
		this.UseCount = useCount;
		// No blocked nodes, so the head contains an empty B[].
		BlackNodes = null;
		DataGroups = new ArrayList<>();
		DataGroups.add(new DateGroup(dateGroup, createSign(createHead(),dateGroup,sigValues)));
	}
	/**
	 * 构造 一天内一个日期或连续的日期 员工模式
	 * @param sigValues 密钥
	 * @param serialNo 流水号
	 */
	public TwoDCodeDoorInfo(String sigValues,String serialNo)
	{
		// Today's date in yyyyMMdd format becomes the date group D[yyyyMMdd]. The expiry is the
		// current time plus FIVE_MINUTES, formatted as yyyyMMddHHmm.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
		String dateGroup = simpleDateFormat.format(new Date(System.currentTimeMillis()));
		simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
		ExpireDate = simpleDateFormat.format(new Date(System.currentTimeMillis()+FIVE_MINUTES));
		// The serial is "a", then serialNo, then the current epoch seconds, so keys made in
		// different seconds get different serials.
		GlobalSerialNo = "a" + serialNo + System.currentTimeMillis()/1000;
		UseCount = USERCOUT_UNLIMIT;
		BlackNodes = null;
		DataGroups = new ArrayList<>();
		DataGroups.add(new DateGroup("D["+dateGroup+"]", createSign(createHead(),"D["+dateGroup+"]",sigValues)));
	}
	/** 5分钟*/
	public static final int FIVE_MINUTES = 5*60*1000;
	/** 密文：对 head{日期组}密钥 进行16位md5，多个密钥以逗号分隔*/
	private String createSign(String head,String date,String key)
	{
		// The key may hold several comma-separated keys. Each one is hashed separately and the
		// hashes are joined by commas, so "k1,k2" gives "h1,h2". A key without a comma, or one
		// that splits to a single element such as "k1,", is hashed whole.
		String[] keys = key.split(",");
		MyLog.i(head);
		MyLog.i(date);
		StringBuffer signBuffer = new StringBuffer();
		if(keys.length > 1)
		{
			for (int i = 0; i < keys.length; i++) {
				signBuffer.append(DeviceUtils.MD516bit(head+"{"+date+"}"+keys[i]));
				signBuffer.append(",");
			}
			// Removes the comma appended after the last hash.
			signBuffer.deleteCharAt(signBuffer.length()-1);
		}
		else
		{
			signBuffer.append(DeviceUtils.MD516bit(head+"{"+date+"}"+key));
		}
		return signBuffer.toString();
	}
	
	/**
	 * Formats one pair as {date}@{sign}.
	 */
	private String createTwoTuples(DateGroup dateGroup)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("{").append(dateGroup.dategroup).append("}");
		sb.append("@");
		sb.append("{").append(dateGroup.md5Key).append("}");
		return sb.toString();
	}

	/**
	 * Every pair, including the last, is followed by "&", so a non-empty body ends with "&" and no
	 * groups give an empty body.
	 */
	private String createBody()
	{
		StringBuffer sb = new StringBuffer();
		if(DataGroups != null && DataGroups.size() > 0)
		{
			for (int i = 0; i < DataGroups.size(); i++) {
				String twoTuplesStr = createTwoTuples(DataGroups.get(i));
				sb.append(twoTuplesStr);
				sb.append("&");
			}
		}
		return sb.toString();
	}
	/**
	 * Joins the node ids with commas, so [n1, n2] gives "n1,n2"; a null or empty list gives "".
	 */
	private String createBlackNodes()
	{
		String noAuthorityNodes = "";
		if(BlackNodes != null && BlackNodes.size() > 0)
		{
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < BlackNodes.size(); i++) {
				sb.append(BlackNodes.get(i)).append(",");
			}
			sb.deleteCharAt(sb.length()-1);
			noAuthorityNodes += sb.toString();
		}
		return noAuthorityNodes;
	}

	/**
	 * 二维码字符串head
	 * @return
	 */
	private String createHead()
	{
		// Rebuilt from the fields on every call. Example: expiry X, serial S, count 0 and no nodes
		// give "<EX,GS,0,B[]>". The constructors hash this same text, so the head written by
		// toCodeString matches the signed head.
		StringBuffer sb = new StringBuffer();
		sb.append("<");
		sb.append("E").append(ExpireDate);
		sb.append(",");
		sb.append("G").append(GlobalSerialNo);
		sb.append(",");
		sb.append(UseCount);
		sb.append(",B[");
		sb.append(createBlackNodes());
		sb.append("]");
		sb.append(">");
		return sb.toString();
	}
	/**
	 * .二维码字符
	 * @return
	 */
	public String toCodeString()
	{
		// Example result: head|{d1}@{s1}&{d2}@{s2}&. The whole string is also logged through
		// MyLog.i.
		StringBuffer sb = new StringBuffer();
		sb.append(createHead());
		sb.append("|");
		sb.append(createBody());
		MyLog.i(sb.toString());
		return sb.toString();
	}
	
	/**
	 * Pairs a date-group string with its sign, kept in the order the constructors add them.
	 */
	public static class DateGroup
	{
		String dategroup;
		String md5Key;
		public DateGroup(String dategroup,String md5Key)
		{
			this.dategroup = dategroup;
			this.md5Key = md5Key;
		}
	}
	
}
