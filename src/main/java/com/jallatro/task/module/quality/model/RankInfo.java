/*
 * Describes a selectable rank under a rule and group, with its name, percentage, description,
 * record count and status. isChecked marks whether it is chosen.
 */
package com.jallatro.task.module.quality.model;

/**
 * 检查项检查情况变更  型号 常规和路面
 * */
public class RankInfo {
    public String groupId;
    public String ruleId;
    public String rankId;
    public String rankName;
    public String rankPercent;
    public String rankDesc;
    public String recordCount;
    public String statusCd;
    public boolean isChecked;
}
