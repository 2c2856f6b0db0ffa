/*
 * Describes a warning with its type, its condition and threshold as type and value pairs, a single
 * value, organization and community, and whom to remind. The fields are plain strings with no
 * logic. Several come in pairs of id and display name, such as warningTypeId and warningTypeName,
 * or thresholdType and thresholdTypeName.
 */
package com.jallatro.task.module.quality.model;

public class WarnEventInfo {
    public String warningId;//预警id
    public String warningName;//预警项目名称
    public String warningType;
    public String conditionType;//条件类型
    public String conditionTypeValue;//条件类型值
    public String thresholdType;//阀值类型
    public String thresholdTypeValue;//阀值类型值
    public String value;//单个值
    public String organId;//组织id
    public String createDate;//创建时间
    public String groupId;

    public String remindObject;//提醒对象
    public String remindObjectName;//提醒对象名称
    public String remindPerson;//提醒人员
    public String communityId;
    public String communityName;
    public String warningTypeId;

    public String waringRecordId;
    public String warningTypeName;
    public String warningThing;
    public String thresholdTypeName;
}
