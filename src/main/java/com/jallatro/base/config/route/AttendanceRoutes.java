/*
 * Attendance and check-in path constants in two nested classes; each path reads
 * /attendance/<group>/activity/<name>, with the group matching the nested class.
 */
package com.jallatro.base.config.route;

/**
 * 考勤打卡路由
 */
public final class AttendanceRoutes {
    /**
     * Private, so the holder is never instantiated.
     */
    private AttendanceRoutes(){}

    /**
     * 获取考勤路由
     */
    public final class Attendance {
        /**
         * 考勤主页
         */
        public static final String ATTENDACE_MAIN = "/attendance/attendance/activity/attendace_main";
        /**
         * 团队考勤历史
         */
        public static final String TEAM_ATTENDANCE_HISTORY = "/attendance/attendance/activity/team_attendance_history";

        /**
         * Attendance is an inner class, so on Java before 16 any static field added here must be a
         * constant.
         */
        private Attendance() {
        }
    }

    /**
     * 获取打卡路由
     */
    public final class Checkin {
        /**
         * 打卡首页
         */
        public static final String CHECKIN_MAIN = "/attendance/checkin/activity/checkin_main";
        /**
         * 我的假期
         */
        public static final String MY_VACATION = "/attendance/checkin/activity/my_vacation";

        private Checkin() {
        }
    }
}
