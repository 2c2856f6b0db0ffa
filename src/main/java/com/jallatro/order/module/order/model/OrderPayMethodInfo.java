/*
 * Describes one payment option with a display name, an int icon value and a code from
 * PayMethodType.
 */
package com.jallatro.order.module.order.model;

public class OrderPayMethodInfo {
    public String name;
    public int    icon;
    public String payMethodCode;


    public interface PayMethodType {
        String WEIXIN = "WEIXIN";
        String CASH   = "CACHE";//现金
        String MERGE  = "MERGE";//合并付款
    }
}
