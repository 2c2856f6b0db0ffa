/*
 * Plain holder for one check-in entry: its type and date, both as strings.
 */
package com.jallatro.order.module.apply.model;

public class CheckInInfo {

    public String checkingType;
    public String createDate;
}
