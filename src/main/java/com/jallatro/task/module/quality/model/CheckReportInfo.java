/*
 * Holds the summary of one inspection report: its scope, counts of checked items and standards
 * split into normal and exceptional, and record counts. Two getters turn those counts into
 * percentage strings.
 */
package com.jallatro.task.module.quality.model;

import com.framework.lib.util.NumberOperUtils;

/**
 * 巡检报告
 * */
public class CheckReportInfo{
    public String indexReportId;
    public String reportName;
    public String scoreMode;
    public String communityId;
    public String communityName;
    public String inspectType;
    public String inspectTypeName;
    public String inspectTypeValue;
    public String inspectTypeValueName;
    public String createBy;
    public String createDate;
    public String createByName;
    public String orderNum;
    public int indexNum;
    public Double totalScore;
    public int subIndexNum;
    public Double subScore;
    public int normalNum;
    public int exceptionNum;
    public int subNormalNum;
    public int subExceptionNum;
    public int recordNum;
    public int recordNormalNum;
    public int recordExceptionNum;
    public String checkSummarize;
    /**
     * Gives the share of normal items as text. For example, normalNum 3 of indexNum 4 passes 75.0
     * to the formatter, and "%" is appended. With no items it returns "0%" instead of the NaN or
     * Infinity that a double division by zero gives.
     */
    public String getNormaIndexRate(){
        return indexNum==0 ?"0%":NumberOperUtils.formatDoubleNumber((double)normalNum/indexNum*100)+"%";
    }
    /**
     * Does the same over the standard-level counts, subNormalNum of subIndexNum, with the same
     * "0%" guard.
     */
    public String getNormaStandardRate(){
        return subIndexNum==0?"0%":NumberOperUtils.formatDoubleNumber((double)subNormalNum/subIndexNum*100)+"%";
    }
}
