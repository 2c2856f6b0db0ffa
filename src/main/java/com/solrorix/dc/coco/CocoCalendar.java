package com.solrorix.dc.coco;

import java.io.Serializable;

/**
 * One entry of the answer's calendarInfos. The app reads none of its fields; the list is kept as
 * received.
 */
public class CocoCalendar implements Serializable {
}
