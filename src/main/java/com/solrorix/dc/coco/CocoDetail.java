package com.solrorix.dc.coco;

import java.io.Serializable;

/**
 * One Coco item of a day, of one of four groups: a task (content, deadline), a calendar entry
 * (title, start/end, all-day flag), a conference (title, start/end, location) or a schedule taken
 * from a mail invitation (IMIP: title, hbm start/finish, icon "meeting" for a meeting, detailed
 * text, start). Times are epoch milliseconds.
 */
public class CocoDetail implements Serializable {

    public static final String TASK = "task";
    public static final String CALENDAR = "calendar";
    public static final String CONFERENCE = "conference";
    public static final String IMIP = "imip";

    private String group;
    private String id;
    private String title;
    private String content;
    private long deadline;
    private long startTime;
    private long endTime;
    private int allDayFlag;
    private String location;
    private String icon;
    private String detailed;
    private long hbmStartTime;
    private long hbmFinishTime;
    private long start;

    public boolean isTask() {
        return TASK.equals(group);
    }

    public boolean isCalendar() {
        return CALENDAR.equals(group);
    }

    public boolean isConference() {
        return CONFERENCE.equals(group);
    }

    public boolean isImip() {
        return IMIP.equals(group);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getDeadline() {
        return deadline;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getAllDayFlag() {
        return allDayFlag;
    }

    public String getLocation() {
        return location;
    }

    public String getIcon() {
        return icon;
    }

    public String getDetailed() {
        return detailed;
    }

    public long getHbmStartTime() {
        return hbmStartTime;
    }

    public long getHbmFinishTime() {
        return hbmFinishTime;
    }

    public long getStart() {
        return start;
    }
}
