package com.branoro.schedule.rest.result;

import java.util.List;

/** One entry in full (getUserCalendar). */
public class UserCalendarResult extends BaseResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int ucalendarid;
        private String userid;
        private int instancetype;
        private String subject;
        /** JSON: {"detailsStr": the details}. */
        private String description;
        private String location;
        private String starttime;
        private String endtime;
        private int isalldayevent;
        /** An RRULE (FREQ=DAILY, WEEKLY or MONTHLY), empty when it does not repeat. */
        private String recurringrule;
        /** Minutes before the start, -1 for none. */
        private int reminder;
        private List<AttendeesBean> attendees;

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

        public String getDescription() {
            return description;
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

        public String getRecurringrule() {
            return recurringrule;
        }

        public int getReminder() {
            return reminder;
        }

        public List<AttendeesBean> getAttendees() {
            return attendees;
        }

        /** A person of a meeting: role 0 the host, 1 a participant, 2 copied. */
        public static class AttendeesBean {
            private String attendeeid;
            private int role;
            private UserInfoBean userInfo;

            public String getAttendeeid() {
                return attendeeid;
            }

            public int getRole() {
                return role;
            }

            public UserInfoBean getUserInfo() {
                return userInfo;
            }

            public static class UserInfoBean {
                private String uid;
                private String cn;

                public String getCn() {
                    return cn;
                }
            }
        }
    }
}
