package com.branoro.schedule.rest.result;

import java.io.Serializable;
import java.util.List;

/** A user's entries between two times, by day (getUserCalendarList). */
public class CalendarInfoResult extends BaseResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<CalendarsBean> calendars;

        public List<CalendarsBean> getCalendars() {
            return calendars;
        }

        /** A day ("yyyy-MM-dd") and its entries. */
        public static class CalendarsBean {
            private String date;
            private List<UnitsBean> units;

            public String getDate() {
                return date;
            }

            public List<UnitsBean> getUnits() {
                return units;
            }

            /**
             * An entry of a day: its id, owner, kind (1 a meeting, 0 a schedule), subject and times
             * ("yyyy-MM-dd HH:mm:ss"). Handed between the screens as the "fdid" extra.
             */
            public static class UnitsBean implements Serializable {
                private int ucalendarid;
                private String userid;
                private int instancetype;
                private String subject;
                private String location;
                private String starttime;
                private String endtime;
                private int isalldayevent;
                private transient boolean isNull;

                public int getUcalendarid() {
                    return ucalendarid;
                }

                public void setUcalendarid(int ucalendarid) {
                    this.ucalendarid = ucalendarid;
                }

                public String getUserid() {
                    return userid;
                }

                public void setUserid(String userid) {
                    this.userid = userid;
                }

                public int getInstancetype() {
                    return instancetype;
                }

                public String getSubject() {
                    return subject;
                }

                public String getLocation() {
                    return location;
                }

                public String getStarttime() {
                    return starttime;
                }

                public String getEndtime() {
                    return endtime;
                }

                public int getIsalldayevent() {
                    return isalldayevent;
                }

                /** A stand-in row for a day without entries. */
                public boolean isNull() {
                    return isNull;
                }

                public void setNull(boolean isNull) {
                    this.isNull = isNull;
                }
            }
        }
    }
}
