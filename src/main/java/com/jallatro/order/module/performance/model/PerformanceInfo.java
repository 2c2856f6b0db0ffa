/*
 * Holds one month of staff performance figures as received, mostly strings that are shown
 * unchanged.
 */
package com.jallatro.order.module.performance.model;

import java.io.Serializable;

public class PerformanceInfo implements Serializable {

    public String autoOrderNum;//主动派单数量
    public String orderTotal;//受理工单数量
    public String custOrderNum;
    public String custSatisfiedScore;//客服满意度
    public String paidOrderNum;//应收工单数量
    private String paidOrderMoney;//应收工单金额
    /**
     * Divides the stored string by 100, so "12345" gives 123.45; a null or non-numeric value makes
     * parseDouble throw.
     */
    public double getPaidOrderMoney() {
        return Double.parseDouble(paidOrderMoney)/100;
    }

}
