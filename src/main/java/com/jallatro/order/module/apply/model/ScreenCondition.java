/*
 * Filter condition holder; the two-argument constructor sets only id and val, leaving templateCode
 * and code null.
 */
package com.jallatro.order.module.apply.model;

/**
 * 筛选条件定义
 */
public class ScreenCondition {
    public String templateCode;//模板编码
    public String id;
    public String val;
    public String code;
    public ScreenCondition(String id, String val) {
        this.id = id;
        this.val = val;
    }
    public ScreenCondition() {

    }
}
