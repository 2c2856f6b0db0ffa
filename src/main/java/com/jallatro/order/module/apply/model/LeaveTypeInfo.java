/*
 * Describes one leave type with its config ids, name, month limit and unit; isSelected alone is
 * given an explicit starting value of false.
 */
package com.jallatro.order.module.apply.model;

import java.io.Serializable;

public class LeaveTypeInfo implements Serializable {

    public String vacationConfigId;
    public String vacationTypeName;
    public String vacationTypeId;
    public String limitMonth;
    public int leaveUnit;
    public boolean validate;
    public boolean isSelected = false;
}
