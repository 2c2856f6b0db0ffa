/*
 * One hang tracking record: its content, user, status (1 hung, 0 released), create and update
 * times, and photo strings.
 */
package com.jallatro.order.module.order.model;

import java.util.ArrayList;

public class HangTrackinfo {
    public String trackContent ;
    public String userName;
    public int status; //1：挂起 0：解挂
    public String createTime;
    public String updateTime;
    public ArrayList<String> photos ;

}
