/*
 * Groups one order's fee amounts, kept as text, with lists of the paid material and paid service
 * entries.
 */
package com.jallatro.order.module.order.model;

import java.util.List;

/**
 * 类描述:订单支付信息详
 */

public class OrderPayDetailInfo {
    public String            receivableFee;
    public String            preferentialFee;
    public String            totalFee;
    public List<PaidMaterielTypeInfo>  materiels;
    public List<PaidServicesTypeInfo> payServices;
}
