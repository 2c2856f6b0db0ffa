/*
 * Callbacks for the pending-order screen, extending PendingCommunicateInterface. They cover pager
 * scroll locking, refresh completion with red-dot info, refresh requests and order-type filtering.
 */
package com.jallatro.order.module.order.listener;

import com.jallatro.base.module.home.listener.PendingCommunicateInterface;
import com.jallatro.base.thridparty.notice.reddot.NotiyUiInfo;

import java.util.List;

public interface PendingOrderInterface extends PendingCommunicateInterface {

    void controlViewPagerScroll(boolean canScroll);

    void refreshFinished(NotiyUiInfo notiyUiInfo);

    void notifyRefreshData();

    void filterOrderTypes(List<String> filterOrderTypes);
}
