/*
 * Holds task constants and three id-to-label tables, filled once in the static block. The getters
 * look labels up through queryValue, which returns an empty string when nothing matches. getExepre
 * also turns any whole number above 1 into an every-N-days label. The nested interfaces group
 * related constants for task sources, business types and negative period codes.
 */
package com.jallatro.task.module.task.model;

import java.util.ArrayList;

public class TaskConstUtil {

	/**
	 * These are public and mutable. Anything added to them later also affects lookups through
	 * queryValue.
	 */
	public static ArrayList<IdValueInfo> PRIORITY_KVLIST = new ArrayList<>();
	public static ArrayList<IdValueInfo> EXEPRE_KVLIST = new ArrayList<>();
	public static ArrayList<IdValueInfo> REMINDTYPE_KVLIST = new ArrayList<>();

	public static final int REFRESH_DATA = 1250;
	
	//我发起的
	public static final String CREATE_BY_ME = "CREATE_BY_ME";
	//我负责的
	public static final String CHARGE_BY_ME = "CHARGE_BY_ME";
	//我检查的
	public static final String CHECK_BY_ME = "CHECK_BY_ME";
	//我协作的
	public static final String COOPERATION_BY_ME = "COOPERATION_BY_ME";

	public static final String QUALITY_ORDER_TEMPLATEDIFID = "110001";	//品质
	public static final String ENVIRONMENT_ORDER_TEMPLATEDIFID = "110003";	   //环境

	
	static{
		 PRIORITY_KVLIST.add(new IdValueInfo("1", "重要而紧急"));
		 PRIORITY_KVLIST.add(new IdValueInfo("2", "重要而不紧急"));
		 PRIORITY_KVLIST.add(new IdValueInfo("3", "紧急而不重要"));
		 PRIORITY_KVLIST.add(new IdValueInfo("4", "不紧急不重要"));
		 
		 EXEPRE_KVLIST.add(new IdValueInfo("1", "每天"));
		 EXEPRE_KVLIST.add(new IdValueInfo("-1", "每月"));
		 EXEPRE_KVLIST.add(new IdValueInfo("-2", "每季度"));
		 EXEPRE_KVLIST.add(new IdValueInfo("-3", "每半年"));
		 EXEPRE_KVLIST.add(new IdValueInfo("-4", "每年"));
		 
		 REMINDTYPE_KVLIST.add(new IdValueInfo("1", "开始时间前"));
		 REMINDTYPE_KVLIST.add(new IdValueInfo("2", "开始时间后"));
		 REMINDTYPE_KVLIST.add(new IdValueInfo("3", "截止时间前"));
		 REMINDTYPE_KVLIST.add(new IdValueInfo("4", "截止时间后"));
	}

	public static String getPriority(String key) {
		return queryValue(PRIORITY_KVLIST, key);
	}

	/**
	 * Keys above 1 build an every-N-days label, so "3" gives the three-day text. Keys 1 and below
	 * are looked up in the table: "1" and "-1" match, but "0" finds nothing and returns "". A key
	 * that is null or not a number throws NumberFormatException, which is caught, so the result is
	 * "".
	 */
	public static String getExepre(String key) {
		String exepre = "";
		try {
			int day = Integer.parseInt(key);
			if (day > 1) {
				exepre = "每" + day + "天";
			} else {
				exepre = queryValue(EXEPRE_KVLIST, key);
			}
		} catch (NumberFormatException e) {
		}
		return exepre;
	}

	public static String getRemindType(String key) {
		return queryValue(REMINDTYPE_KVLIST, key);
	}

	/**
	 * The scan does not stop early, so if two rows share an id the last one wins. A null key never
	 * equals an id and yields "".
	 */
	private static String queryValue(ArrayList<IdValueInfo> list, String key) {
		String result = "";
		if (list != null && list.size() > 0) {
			for (IdValueInfo idValueInfo : list) {
				if (idValueInfo.id.equals(key)) {
					result = idValueInfo.name;
				}
			}
		}
		return result;
	}
	
	/**
	 * 任务来源
	 *
	 */
	public interface TaskSource {
		public static final int PLAN = 100;  			//100.计划
		public static final int PLAN_CREATE = 101;  	//101.计划新建
		public static final int PLAN_CHARGE = 102;  	//102.计划我负责的
		public static final int PLAN_COOPER = 103;  	//103.计划我协作的
		public static final int PLAN_SEARCH_MINE = 104; //104.计划查询我的
		public static final int PLAN_SEARCH = 105;  	//105.计划查询
		public static final int PLAN_CHECK = 106;  		//106.计划待审批的
		public static final int COMPLETE_PLAN = 107;    //107.完成计划
		
		public static final int RELATE_PLAN = 107;    	   //107.关联计划
		
		public static final int TASK = 200;  			//200.任务
		public static final int TASK_CREATE = 201;  	//201.任务新建
		public static final int TASK_CHARGE = 202;  	//202.任务我负责的
		public static final int TASK_COOPER = 203;  	//203.任务我协作的
		public static final int TASK_SEARCH_MINE = 204; //204.任务查询我的
		public static final int TASK_SEARCH = 205;  	//205.任务查询
		public static final int TASK_CHECK = 206;  		//206.任务待审批的
		public static final int COMPLETE_TASK = 207;    //207.完成任务
		public static final int COMPLETE_TASK_ITEM = 208;  //208.完成任务项
	}
	
	public interface BussType {
		public static final String QUALITY               = "4"; 		//品质
		public static final String ENVIRONMENT           = "6"; 		//环境
		public static final String QUALITY_RANK_LOCAL    = "quality_rank_local"; 		//品质检查等级
		public static final String QUALITY_REGULAR_LOCAL = "quality_regular_local"; 		//品质检查定期检查
		public static final String QUALITY_FREE_LOCAL    = "quality_free_local";  //品质自由检查地点
		
		//新增问卷
		public static final String QUALITY_LOCAL_RECORD = "quality_record_local"; 		//品质检查本地检查记录（新增问卷）
	}

	/**
	 * These values match the negative ids in EXEPRE_KVLIST. Positive values count days, as
	 * getExepre shows.
	 */
	public interface ExePre {
		//每年
		public static final int YEARLY = -4;
		//每半年
		public static final int HALF_YEARLY = -3;
		//季度
		public static final int QUARTERLY = -2;
		//每月
		public static final int MONTHLY = -1;
	}
}
