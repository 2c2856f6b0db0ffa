/*
 * Plain holder for one leave entry: id, begin and end times, type and reason.
 */
package com.jallatro.order.module.apply.model;

public class LeaveInfo {

    public String id;
    public String beginTime;
    public String endTime;
    public String type;
    public String reason;
}
