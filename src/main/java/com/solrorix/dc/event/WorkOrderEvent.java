/*
 * Event that carries an order count in a public, mutable field.
 */
package com.solrorix.dc.event;

public class WorkOrderEvent {
    public int orderNum;

    public WorkOrderEvent(int orderNum) {
        this.orderNum = orderNum;
    }
}
