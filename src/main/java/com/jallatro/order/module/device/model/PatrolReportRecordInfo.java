/*
 * Plain holder for one patrol report record's display fields.
 */
package com.jallatro.order.module.device.model;

public class PatrolReportRecordInfo {
    public int id;
    public String name;
    public String dateTime;
    public String userName;
    public String desc;

}
