package com.branoro.schedule.rest.result;

import java.util.List;

/** The entries a user made, a page at a time (getUserAllCalendars). */
public class ScheduleResult extends BaseResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<CalendarsBean> calendars;

        public List<CalendarsBean> getCalendars() {
            return calendars;
        }

        public static class CalendarsBean {
            private int ucalendarid;
            private String userid;
            private int instancetype;
            private String subject;
            private String starttime;
            private String endtime;

            public int getUcalendarid() {
                return ucalendarid;
            }

            public String getUserid() {
                return userid;
            }

            public int getInstancetype() {
                return instancetype;
            }

            public String getSubject() {
                return subject;
            }

            public String getStarttime() {
                return starttime;
            }

            public String getEndtime() {
                return endtime;
            }
        }
    }
}
