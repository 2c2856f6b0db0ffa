/*
 * Fixed strings naming where an order came from; an OrderInfoV2 built from JSON always takes
 * PENDING.
 */
package com.jallatro.order.module.order.model;

/**
 * 类描述：单据来源
 */

public interface OrderSourceType {

    String PENDING = "PENDING";
    String DEVICE  = "DEVICE";
    String PATROL  = "PATROL";
    String NOTIFY  = "NOTIFY";
    String HISTORY = "HISTORY";
}
