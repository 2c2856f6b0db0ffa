/*
 * String constants that name the order actions: handle, dispatch and take an order.
 */
package com.jallatro.order.module.order.model;

public interface ActionType {

    String HANDLE_ORDER = "HANDLE_ORDER";               //处理工单

    String DISPATCH_ORDER = "DISPATCH_ORDER";           //派工

    String TAKE_ORDER = "TAKE_ORDER";                   //抢单

}
