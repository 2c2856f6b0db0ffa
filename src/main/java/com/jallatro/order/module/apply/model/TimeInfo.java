package com.jallatro.order.module.apply.model;

/**
 * One 30-minute slot of a bookable resource's day: its start, its label, its status (0 past,
 * 1 free, 2 booked) and whether a booking of 1 to 5 hours from it stays clear of booked slots.
 */
public class TimeInfo {

    public long hour;
    public String hourStr;
    public int status;
    public boolean show1Hour = true;
    public boolean show2Hour = true;
    public boolean show3Hour = true;
    public boolean show4Hour = true;
    public boolean show5Hour = true;
}
