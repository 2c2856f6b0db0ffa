/*
 * Holds rule configuration for a task group: rule type and value, weight, rectification deadline
 * and item, score rule id, a limit config, and creator and modifier with dates. Every value is a
 * string.
 */
package com.jallatro.task.module.quality.model;

/**
 * 任务规则配置表
 * */
public class TaskRuleConfig {
    public String groupId;
    public String ruleType;
    public String ruleValue;
    public String subScoreConfig;//权重
    public String rectificationDate;//整改期限
    public String rectificationPeriod;//整改项

    public String scoreRuleId;
    public String subLimitConfig;
    public String createBy;
    public String createDate;
    public String modBy;
    public String modDate;
}
