/*
 * Path constants for the basic-services module, one nested class per area. Every path is
 * /basicservices/<group>/activity/<name>, with the group equal to the nested class name in lower
 * case. A new page therefore belongs in the class whose name matches its second segment.
 */
package com.jallatro.base.config.route;

/**
 * 员工服务路由
 */
public final class BasicserviceRoutes {
    /**
     * Private, so this namespace class is never instantiated.
     */
    private BasicserviceRoutes() {
    }

    /**
     * 车位管理
     */
    public final class Car {
        /**
         * The only Car path. LogisticsRoutes also has a nested Car, so code using both must
         * qualify them by their outer class.
         */
        public static final String SEARCH_CAR = "/basicservices/car/activity/search_car";
        private Car() {
        }
    }

    /**
     * 快递管理
     */
    public final class Express {
        /**
         * 寄件
         */
        public static final String SEND_EXPRESS = "/basicservices/express/activity/send_express";
        /**
         * 寄件
         */
        public static final String SEND_EXPRESS_YS = "/basicservices/express/activity/send_express_ys";
        /**
         * 代收件
         */
        public static final String RECEIVE_EXPRESS = "/basicservices/express/activity/receive_express";
        /***
         * 代收件
         */
        public static final String RECEIVE_EXPRESS_YS = "/basicservices/express/activity/receive_express_ys";
        /**
         * 快递信息
         */
        public static final String EXPRESS_INFO = "/basicservices/express/activity/express_info";
        /**
         * 选择快递网点
         */
        public static final String SELECT_EXPRESS_NET = "/basicservices/express/activity/select_express_net";
        /**
         * 搜索快递网点
         */
        public static final String SEARCH_EXPRESS_NET = "/basicservices/express/activity/search_express_net";
        /**
         * 快递首页
         */
        public static final String EXPRESS = "/basicservices/express/activity/express";

        private Express() {
        }
    }

    /**
     * 礼品管理
     */
    public final class Gift {
        /**
         * Gift, Monitor and News each hold a single path.
         */
        public static final String GIFT_INFO = "/basicservices/gift/activity/gift_info";
        private Gift() {
        }
    }

    /**
     * 室外视频监控
     */
    public final class Monitor {
        public static final String MONITOR_LIST = "/basicservices/monitor/activity/monitor_list";
        private Monitor() {
        }
    }

    /**
     * 社区资讯
     */
    public final class News {
        public static final String  COMMUNITY_NEWS="/basicservices/news/activity/community_news";

        private News() {
        }
    }

    /**
     * 报表
     */
    public final class Report {
        /**
         * 报表
         */
        public static final String REPORT_FORM="/basicservices/report/activity/report_form";

        private Report() {
        }
    }

    /**
     * 住户管理
     */
    public final class User {
        /**
         * 住户查询
         */
        public static final String OWNER_QUERY = "/basicservices/user/activity/owner_query";
        /**
         * Private constructor; User holds only the owner query path.
         */
        private User() {
        }
    }

    /**
     * 访客管理
     */
    public final class Visitor {
        /**
         * The visitor scan and apply pages share the /basicservices/visitor/activity/ prefix and
         * differ only in the last segment.
         */
        public static final String VISITOR_SCAN="/basicservices/visitor/activity/visitor_scan";
        public static final String VISITOR_APPLY="/basicservices/visitor/activity/visitor_apply";
        private Visitor() {
        }
    }
    /**
     * 会议室管理
     */
    public final class Meeting {
        /**
         * 会议室主页
         */
        public static final String MAIN = "/basicservices/meeting/activity/main";
        /**
         * Private constructor. MAIN above ends in plain main like InspectRoutes.MAIN, so only the
         * /basicservices/meeting prefix tells the two values apart.
         */
        private Meeting() {
        }
    }
    /**
     * 开门管理
     */
    public final class Door {
        /**
         * Door's single path, under /basicservices/door/activity/.
         */
        public static final String OPEN_DOOR = "/basicservices/door/activity/open_door";
        private Door() {
        }
    }
}
