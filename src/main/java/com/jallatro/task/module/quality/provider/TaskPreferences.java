/*
 * Caches inspection settings as strings in the task_data shared preferences file through the
 * BaseSharedPreferences get and put helpers. Some entries use a fixed key, while others append an
 * organization id to a prefix so each organization gets its own entry. saveTaskRule splits the
 * rectification rule into one key per field, and getTaskRule puts it back together. Every getter
 * here defaults to an empty string when a key is missing.
 */
package com.jallatro.task.module.quality.provider;

import com.framework.lib.preferences.BaseSharedPreferences;
import com.jallatro.task.module.quality.model.TaskRuleConfig;

/**
 * @Description: 缓存巡检任务信息
 */
public class TaskPreferences extends BaseSharedPreferences {
	/**本地巡检任务服务规则缓存 key*/
	private static final String INSPECT_ORDER_SERVICE_LIST="inspect_order_service_list";
	/** 本地巡检任务服务订阅列表缓存 key前缀*/
	private static final String ORDER_SERVICE = "ORDER_SERVICE_";
	/** 任务指标码排序列表缓存 key前缀*/
	private static final String TASK_INDEX_RANKS = "TASK_INDEX_RANKS_";
	/** 巡检问题类型列表缓存 key*/
	private static final String INSPECT_PROBLEM_TYPE_JSON = "inspect_problem_type_json";
	/** 整改任务评分规则缓存 key*/
	/**评分规则id*/
	private static final String SCORE_RULE_ID = "SCORE_RULE_ID";
	/**规则组id*/
	private static final String GROUP_ID = "GROUP_ID";
	/**规则值*/
	private static final String RULE_VALUE = "RULE_VALUE";
	/**规则类型*/
	private static final String RULE_TYPE = "RULE_TYPE";
	/**整改周期*/
	private static final String RECTIFICATION_PERIOD = "RECTIFICATION_PERIOD";
	/**整改日期*/
	private static final String RECTIFICATION_DATE = "RECTIFICATION_DATE";
	/**创建者*/
	private static final String CREATE_BY = "CREATE_BY";
	/**创建时间*/
	private static final String CREATE_DATE = "CREATE_DATE";
	/**修改者*/
	private static final String MOD_BY = "MOD_BY";
	/**修改时间*/
	private static final String MOD_DATE = "MOD_DATE";
	/**子项规则列表*/
	private static final String SUB_SCORE_CONFIG = "SUB_SCORE_CONFIG";
	/**子项扣分限额*/
	private static final String SUB_LIMIT_CONFIG = "SUB_LIMIT_CONFIG";

	public static TaskPreferences getInstance() {
		return getInstance(TaskPreferences.class);
	}

	@Override
	protected String getFileName() {
		return "task_data";
	}
	/**
	 * 保存服务规则列表ID
	 * @param serviceList
	 */
	public void setServiceList(String serviceList) {
		put(INSPECT_ORDER_SERVICE_LIST,serviceList);
	}
	/**
	 * 获取服务规则列表
	 * @return
	 */
	public String getServiceList(){
		return get(INSPECT_ORDER_SERVICE_LIST, "");
	}
	/**
	 * 保存巡检服务订阅列表数据
	 * @param organId
	 * @param service
	 */
	public void saveOrderService(String organId,String service){
		// The key is the prefix plus organId, so organId 12 is stored under ORDER_SERVICE_12;
		// getOrderService must be given the same organId to read it back.
		put(ORDER_SERVICE+organId, service);
	}
	/**
	 * 获取巡检服务订阅列表数据
	 * @param organId
	 * @return
	 */
	public String getOrderService(String organId) {
		return get(ORDER_SERVICE+organId, "");
	}
	
	/**
	 * 保存指标排序信息
	 * @param organId
	 * @param ranks
	 */
	public void saveTaskIndexRanks(String organId,String ranks){
		// Stored under TASK_INDEX_RANKS_ plus organId, kept apart from the service entries of the
		// same organization.
		put(TASK_INDEX_RANKS+organId, ranks);
	}
	/**
	 * 获取指标排序信息
	 * @param organId
	 * @return String
	 */
	public String getTaskIndexRanks(String organId) {
		return get(TASK_INDEX_RANKS+organId, "");
	}
	
	/**
	 * Uses cName itself as the key with no prefix, so a name equal to one of the constant keys
	 * here would overwrite that entry.
	 */
	public void saveRecordConfig(String cName,String s){
		put(cName, s);
	}
	
	public String getRecordConfig(String cName){
		return get(cName, "");
	}

	/**
	 * 保存问题类型信息
	 */
	public void saveProblemTypeJson(String problemType){
        put(INSPECT_PROBLEM_TYPE_JSON, problemType);
	}

	/**
	 * 获取问题类型信息
	 */
	public String getProblemTypeJson(){
		return get(INSPECT_PROBLEM_TYPE_JSON,"");
	}

	/**
	 * 保存整改发单规则设置信息
	 * @param data
	 */
	public void saveTaskRule(TaskRuleConfig data){
		// Each field goes under its own fixed key in one chained sequence; only one rule is kept,
		// so saving a new rule replaces every field of the old one.
		put(SCORE_RULE_ID,data.scoreRuleId)
				.put(GROUP_ID,data.groupId)
				.put(RULE_VALUE,data.ruleValue)
				.put(RULE_TYPE,data.ruleType)
				.put(RECTIFICATION_PERIOD,data.rectificationPeriod)
				.put(RECTIFICATION_DATE,data.rectificationDate)
				.put(CREATE_BY,data.createBy)
				.put(CREATE_DATE,data.createDate)
				.put(MOD_BY,data.modBy)
				.put(MOD_DATE,data.modDate)
				.put(SUB_SCORE_CONFIG,data.subScoreConfig)
				.put(SUB_LIMIT_CONFIG,data.subLimitConfig);
	}

	/**
	 * 取得整改发单规则设置信息
	 */
	public TaskRuleConfig getTaskRule(){
		// Builds a new TaskRuleConfig from the twelve keys; if no rule was saved, every field
		// comes back as an empty string rather than null.
		TaskRuleConfig data = new TaskRuleConfig();
		data.scoreRuleId = get(SCORE_RULE_ID,"");
		data.groupId = get(GROUP_ID,"");
		data.ruleValue = get(RULE_VALUE,"");
		data.ruleType = get(RULE_TYPE,"");
		data.rectificationPeriod = get(RECTIFICATION_PERIOD,"");
		data.rectificationDate = get(RECTIFICATION_DATE,"");
		data.createBy = get(CREATE_BY,"");
		data.createDate = get(CREATE_DATE,"");
		data.modBy = get(MOD_BY,"");
		data.modDate = get(MOD_DATE,"");
		data.subScoreConfig = get(SUB_SCORE_CONFIG,"");
		data.subLimitConfig = get(SUB_LIMIT_CONFIG,"");
		return data;
	}
}
