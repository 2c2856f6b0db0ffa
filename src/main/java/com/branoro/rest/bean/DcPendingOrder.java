package com.branoro.rest.bean;

/**
 * The conditions of a pending-order query (order/query/queryPendingOrderList): whose, in which organisation.
 */
public class DcPendingOrder {

    private String organId;
    private String userId;

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
