/*
 * Serializable summary of one application order: applicant, template, flow and assignee ids, each
 * paired with a display name, plus status, dates and a badge flag.
 */
package com.jallatro.order.module.apply.model;

import java.io.Serializable;

public class OrderInfo implements Serializable {
    public int orderId;
    public String remark;

    public int status;

    public int userId;//申请人ID
    public String userName;
    public String templateCode;//模版代码
    public String templateId;//模版ID
    public int trackId;//流程ID
    public String assignee;//当前处理人ID
    public String statusName;
    public String templateName;
    public String trackName;
    public String assigneeName;
    public String createDate;
    public String updateDate;

    public boolean isAddRedPoint;//角标显示
}
