/*
 * Holds one order's detail: ids, status code and name, operator fields, free-text info lines and
 * the audit history as OrderTacheAuditHisInfo entries.
 */
package com.jallatro.order.module.apply.model;

import java.util.ArrayList;

public class OrderDetailInfo {
    public int orderId;
    public String serviceName;
    public int orderStatus;
    public String orderStatusName;
    public String orderTime;
    public int oprFlag;
    public String oprUserId;
    public String currentUserNames;
    public String oprUserName;
    public String department;
    public ArrayList<String> infos;

    public ArrayList<OrderTacheAuditHisInfo> tacheAuditHisInfos;//处理节点
}
