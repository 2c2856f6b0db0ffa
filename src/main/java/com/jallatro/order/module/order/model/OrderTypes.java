/*
 * Integer codes for the work-order types, kept as constants in an interface.
 */
package com.jallatro.order.module.order.model;

/**
 * 工单类型
 */
public interface OrderTypes {

    int NORMAL = 1;
    int DEVICE = 4;
    int DEVICE_REPORT = 41;
    int PATROL = 6;
    int RECTIFY = 777;
    int RECTIFY_OFFLINE = 778;

}
