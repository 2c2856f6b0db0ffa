/*
 * Holds one inspection standard read from JSON and joins its method names and criterion into a
 * single text.
 */
package com.jallatro.order.module.patrol.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 巡更对象对应的巡检标准
 */
public class PatrolInspectCriteriaInfo implements Serializable{

	public String spotDetailName; // 巡更对象名称
	public String methodNames; // 巡更方法名称
	public String inspectCriteria; // 巡检结果标准
	
	
	public PatrolInspectCriteriaInfo(JSONObject json){
		spotDetailName = json.optString("spotDetailName");
		// Uses "methodName" when "methodNames" is absent.
		methodNames = json.has("methodNames")?json.optString("methodNames"):json.optString("methodName");//没有methodNames时取methodName
		inspectCriteria = json.optString("inspectCriteria");
	}
	
	public String getInspectCriteria(){
		// Example: methods "Look" and criterion "Clean" give "Look,Clean"; with no methods only
		// the criterion is returned.
		return TextUtils.isEmpty(methodNames)?inspectCriteria:methodNames+","+inspectCriteria;
	}
}
