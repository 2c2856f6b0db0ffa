/*
 * Holds one house record returned by the owner lookup by telephone.
 */
package com.jallatro.basicservices.module.express.model;

public class HouseInfo {
	public int userId;
	public int communityId;
	public int houseId;
	public int inviteNums;
	public String houseName;
	public String name;
	public String tel;
}
