/*
 * Holds one status filter entry with an id, a label and red-dot state; ALL gives the id for the
 * show-everything entry. No constructor sets num, so it stays 0, and the two-argument constructor
 * leaves isAddRedPoint false.
 */
package com.jallatro.order.module.order.model;

/**
 * 类描述： 订单状态过滤信息
 */

public class OrderStatusFilterInfo {

    public String  id;
    public String  name;
    public boolean isAddRedPoint;//是否添加了底下的红点，用于待处理和待接单，都有消息时，只有一个红点显示
    public int     num;//初始化为0，不显示，有值的时候显示待处理或者待接单的红点

    public static final String ALL = "all"; //全部

    public OrderStatusFilterInfo() {}

    public OrderStatusFilterInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public OrderStatusFilterInfo(String id, String name, boolean isAddRedPoint) {
        this.id = id;
        this.name = name;
        this.isAddRedPoint = isAddRedPoint;
    }
}
