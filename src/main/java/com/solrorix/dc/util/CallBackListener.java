package com.solrorix.dc.util;

/**
 * What OperatorHelper hands on from the property SDK: the pending-order count, an expired SDK
 * session, and whether the SDK login succeeded.
 */
public interface CallBackListener {

    void pendingOrderNumCallBack(int dcUntreatedNum);

    void expiredSessionCallBack();

    void initResultCallBack(boolean isOk);
}
