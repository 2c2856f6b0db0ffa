/*
 * Callback taking one int count, stored with the other BaseSegiListener callbacks.
 */
package com.jallatro.base.listener;

public interface PendingOrderNumListener extends BaseSegiListener{

	/**
	 *  获取待办订单数回调
	 * @param ordNum
	 */
	public void pendingOrderNumCallBack(int ordNum);
	
}
