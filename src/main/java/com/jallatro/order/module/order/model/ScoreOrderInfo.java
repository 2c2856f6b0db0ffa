/*
 * Summary of one scored work order; every value, including statScore, is kept as a string.
 */
package com.jallatro.order.module.order.model;

public class ScoreOrderInfo {

    public String serviceOrderId;//工单ID
    public String userId;//管家
    public String createTime;//时间
    public String templateName;//模板
    public String statScore;
    public String organId;
    public String resultCodeName;//结果类

}
