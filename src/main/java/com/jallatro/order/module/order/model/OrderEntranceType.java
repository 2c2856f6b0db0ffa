/*
 * Int constants that say which entry opened an order list: pending, search, history or
 * notification.
 */
package com.jallatro.order.module.order.model;

public interface OrderEntranceType {


    int PENDING_ORDER = 0;

    int SEARCH_ORDER = 1;

    int HISTORY_ORDER = 2;

    int NOTIFY_ORDER = 3;

}
