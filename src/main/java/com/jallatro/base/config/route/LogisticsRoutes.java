/*
 * Logistics paths. The approval list and menu sit on the outer class under
 * /logistics/base/activity/. The nested classes Knowledge, Meetingroom, Car, Hospital and Canteen
 * each use /logistics/<group>/, with the lower-cased class name as the group.
 */
package com.jallatro.base.config.route;

/**
 * 后勤服务路由
 */
public final class LogisticsRoutes {
    /**
     * Private, so the namespace is never instantiated.
     */
    private LogisticsRoutes() {
    }
    /**后勤审批列表**/
    public static final String APPROVE_LIST = "/logistics/base/activity/approve_list";
    /**后勤首页**/
    public static final String LOGISTICS_MENU = "/logistics/base/activity/logistics_menu";

    /**
     * 知识库
     */
    public final class Knowledge {
        /**
         * 上传知识库文件
         */
        public static final String KNOW_FILE = "/logistics/knowledge/activity/know_file";
        /**
         * Knowledge and Meetingroom each hold one path; their constructors are private like the
         * rest.
         */
        private Knowledge() {
        }
    }
    /**
     * 会议室管理
     */
    public final class Meetingroom {
        /**
         * 选择会议室
         */
        public static final String CHOOSE_MTR = "/logistics/meetingroom/activity/choose_mtr";
        private Meetingroom() {
        }
    }
    /**
     * 用车管理
     */
    public final class Car {
        /**
         * 车辆使用申请
         */
        public static final String APPLY_CAR = "/logistics/car/activity/apply_car";
        /**
         * Shares the simple name Car with BasicserviceRoutes.Car, so using both nested classes in
         * one file needs qualified names.
         */
        private Car() {
        }
    }

    /**
     * 医院后勤管理
     */
    public final class Hospital {
        /**
         * The only fragment path in this file. Its name segment repeats fragment, giving
         * .../fragment/all_tasks_fragment, so it does not mirror an activity name.
         */
        public final static String ALL_TASKS_FRAGMENT = "/logistics/hospital/fragment/all_tasks_fragment";
        public final static String HOSPITAL_MAIN = "/logistics/hospital/activity/hospital_main";
        public final static String BACK_TASK = "/logistics/hospital/activity/back_task";
        private Hospital() {
        }
    }

    /**
     * 食堂管理
     */
    public final class Canteen {
        /**
         * 食材采购单
         */
        public static final String WAREHOUSE_MATERIAL = "/logistics/canteen/activity/warehouse_material";
        /**
         *  加工菜谱
         */
        public final static String DAILY_MENU = "/logistics/canteen/activity/daily_menu";
        /**
         *    预定点餐
         */
        public final static String ORDER_FOOD = "/logistics/canteen/activity/order_food";
        /**
         *  点餐统计
         */
        public final static String FOOD_ORDER_STATISTICS = "/logistics/canteen/activity/food_order_statistics";
        /**
         *  我的点餐
         */
        public final static String MY_FOOD_ORDER = "/logistics/canteen/activity/my_food_order";
        /**
         *  外送餐订单
         */
        public final static String EXTERNAL_FOOD_ORDER = "/logistics/canteen/activity/external_food_order";
        /**
         *      每日食谱页
         */
        public final static String CANTEEN_MENU = "/logistics/canteen/activity/canteen_menu";

        /**
         * Canteen mixes static final and final static; both orders declare the same kind of
         * constant.
         */
        private Canteen() {
        }

    }
}
