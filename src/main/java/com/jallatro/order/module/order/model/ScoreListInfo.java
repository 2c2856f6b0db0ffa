package com.jallatro.order.module.order.model;

/**
 * Fields from reviewScore down belong to review items. Other rows leave them at zero or null.
 */
public class ScoreListInfo {
    public double totalScore;//总分
    public double applyScore;//申请得分
    public String catalogName;//项名称
    public int type;//类型0规章制度1日常服务2空置日互动推广3接机服务4快速维修5公共区域6管家工作量评估
    public String unit;//单位
    public int dealClass;//处理类别
    public int status;//状态
    public int dealPersonNum;//处理人数量
    public String scoreNameDetail;//扣分标题
    public String scoreType;//得分规则
    public double applyNumber;//申请次数
    public double allScore;//所得分

    //审核项数据
    public double reviewScore;//审核得分
    public String userName;//管家
    public double reviewNumber;//次数
}
