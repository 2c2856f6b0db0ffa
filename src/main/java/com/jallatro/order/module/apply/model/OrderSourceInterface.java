/*
 * Shared constants: string codes for created versus received orders and int codes for their
 * pending and processed states.
 */
package com.jallatro.order.module.apply.model;

public interface OrderSourceInterface {//0-创建订单，1-接受订单
    String CREATE = "0";
    String RECEIVE = "1";

    int CREATE_PENDING = 3;
    int CREATE_PROCESSED = 4;
    int RECEIVE_PENDING = 5;
    int RECEIVE_PROCESSED = 6;
}
