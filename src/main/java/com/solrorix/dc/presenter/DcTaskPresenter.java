/*
 * Declares a presenter contract for pending orders: a query by an int begin and a DcPendingOrder
 * condition, a count query, and a list query.
 */
package com.solrorix.dc.presenter;

import com.branoro.rest.bean.DcPendingOrder;

public interface DcTaskPresenter {

    void queryPendingOrderByCondition(int begin, DcPendingOrder pendingOrder);


    void queryPendingOrderCountByMidea();

    void queryPendingOrderList();

}
