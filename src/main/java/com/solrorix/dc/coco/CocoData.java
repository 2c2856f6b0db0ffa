/*
 * Serializable response payload with two lists, calendar entries and detail rows. Either list is
 * null when the JSON lacks it, which is why CocoFragment null-checks details before using them.
 */
package com.solrorix.dc.coco;

import java.io.Serializable;
import java.util.List;

public class CocoData implements Serializable {
    private List<CocoCalendar> calendarInfos;
    private List<CocoDetail> details;

    public List<CocoCalendar> getCalendarInfos() {
        return calendarInfos;
    }

    public void setCalendarInfos(List<CocoCalendar> calendarInfos) {
        this.calendarInfos = calendarInfos;
    }

    public List<CocoDetail> getDetails() {
        return details;
    }

    public void setDetails(List<CocoDetail> details) {
        this.details = details;
    }
}
