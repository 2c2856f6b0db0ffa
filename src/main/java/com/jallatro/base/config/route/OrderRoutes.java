/*
 * Order module paths in six nested inner classes: Order, Patrol, Device, Performance, Warehouse
 * and Apply. Each path is /order/<group>/<kind>/<name>, with the group equal to the lower-cased
 * class name and the kind one of activity, fragment or service (the two order services and the
 * patrol track service). The inner classes hold only compile-time String constants, which they may
 * declare even on Java before 16, so any new static field must stay a constant.
 * Order.ORDER_ANNUAL_SUMMARY shares its name, not its value, with
 * FusionConfig.ORDER_ANNUAL_SUMMARY, so static imports of both would clash.
 */
package com.jallatro.base.config.route;

/**
 * 工单路由
 */
public final class OrderRoutes {
    /**
     * Private, so the outer namespace class is never instantiated.
     */
    private OrderRoutes() {
    }

    /**
     * 工单
     */
    public final class Order {
        /**
         * 请求工单服务
         */
        public static final String REQUEST_ORDER_SERVICE = "/order/order/service/request_order_service";
        /**
         * 待办工单主页
         */
        public static final String PENDING_ORDER = "/order/order/activity/pending_order";
        /**
         * V2 activity beside PENDING_ORDER; the two differ only in the _v2 ending.
         */
        public static final String PENDING_ORDER_V2 = "/order/order/activity/pending_order_v2";
        /**
         * 待办工单Fragment
         */
        public static final String PENDING_ORDER_FRAGMENT = "/order/order/fragment/pending_order";
        /**
         * 待办工单Fragment
         */
        public static final String PENDING_ORDER_FRAGMENT_YS = "/order/order/fragment/pending_order_ys";
        /**
         * PENDING_ORDER_FRAGMENT's name pending_order mirrors PENDING_ORDER. This V2 fragment
         * instead ends in pending_order_fragment_v2, not pending_order_v2, so it does not mirror
         * PENDING_ORDER_V2.
         */
        public static final String PENDING_ORDER_FRAGMENT_V2 = "/order/order/fragment/pending_order_fragment_v2";
        /**
         * Child fragment path, again with fragment inside the name segment.
         */
        public static final String PENDING_ORDER_CHILD_FRAGMENT = "/order/order/fragment/pending_order_child_fragment";
        /**
         * 工单信息
         */
        public static final String ORDER_INFO = "/order/order/activity/order_info";
        /**
         * 工单历史
         */
        public static final String ORDER_HISTORY = "/order/order/activity/order_history";
        /**
         * 创建工单
         */
        public static final String CREATE_ORDER = "/order/order/activity/create_order";
        /**
         * 代录工单名称
         */
        public static final String INSTEAD_USER_TEMPLATE = "/order/order/activity/instead_user_template";
        /**
         * 工单网络请求服务
         */
        public static final String ORDER_UPLOAD_SERVICE = "/order/order/service/order_upload_service";
        /**
         * FMC创建的工单详细信息
         */
        public static final String FMC_ORDER_INFO = "/order/order/activity/fmc_order_info";
        /**
         * 工单搜索
         */
        public static final String ORDER_SEARCH = "/order/order/activity/order_search";
        /**
         * 可提交工单模板
         */
        public static final String ORDER_TEMPLATE = "/order/order/activity/order_template";

        /**
         * 抄送工单通知
         */
        public static final String NOTIFY_ORDER = "/order/order/activity/notify_order";

        /**
         * 业主满意度评价页面
         */
        public static final String OWNER_SCORE_REPORT = "/order/order/activity/owner_score_report";

        /**
         * 工单数据统计A
         */
        public static final String ORDER_ANNUAL_SUMMARY = "/order/order/activity/annual_summary";

        /**
         * Private constructor; Order's constants are read through OrderRoutes.Order.
         */
        private Order() {
        }
    }

    /**
     * 巡检工单
     */
    public final class Patrol {
        /**
         * 工单
         */
        public static final String PATROL_ORDER = "/order/patrol/activity/patrol_order";
        /**
         * 巡更扫码搜索页
         */
        public static final String SEARCH_PATROL_DETAIL = "/order/patrol/activity/search_patrol_detail";
        /**
         * 扫更点上报详情
         */
        public static final String SCAN_SPOT_REPORT_DETAIL = "/order/patrol/activity/scan_spot_report_detail";
        /**
         * Fragment path for patrol orders. It is named patrol_order_fragment, not patrol_order, so
         * it differs from PATROL_ORDER in both kind and name.
         */
        public static final String PATROL_ORDER_FRAGMENT = "/order/patrol/fragment/patrol_order_fragment";
        /**
         * 巡更轨迹上报服务
         */
        public static final String PATROL_TRACK_SERVICE = "/order/patrol/service/patrol_track_service";
        private Patrol() {
        }
    }
    /**
     * 设备工单
     */
    public final class Device {
        /**
         * Device order activity; its fragment partner below ends in device_order_fragment rather
         * than device_order.
         */
        public static final String DEVICE_ORDER = "/order/device/activity/device_order";
        /**
         * 设备工单列表
         */
        public static final String DEVICE_ORDER_FRAGMENT = "/order/device/fragment/device_order_fragment";
        /**
         * 设备设施管理
         */
        public static final String DEVICE_MANAGE = "/order/device/activity/device_manage";
        /**
         *  扫描启动到设备设施详情页
         */
        public static final String DEVICE_SCAN = "/order/device/activity/device_scan";

        /**
         * Activity path under /order/device/, like DEVICE_MANAGE and DEVICE_SCAN.
         */
        public static final String DEVICE_OR_ROOM_DETAIL = "/order/device/activity/device_or_room_detail";
        /**
         * 房屋设备设施提醒
         */
        public static final String DEVICE_REMIND = "/order/device/activity/device_remind";
        /**
         * Private constructor; Device holds five activity paths and one fragment path.
         */
        private Device() {
        }
    }
    /**
     * 业绩路由
     */
    public final class Performance {
        /**
         * Performance holds just this one path.
         */
        public static final String MY_PERFORMANCE = "/order/performance/activity/my_performance";
        /**
         * Private constructor, as in every group here.
         */
        private Performance() {
        }
    }

    /**
     * 仓库路由
     */
    public final class Warehouse {
        /**
         * Warehouse paths are all activities under /order/warehouse/activity/.
         */
        public static final String MATERIAL_CHECK_PLAN = "/order/warehouse/activity/material_check_plan";
        /**
         * 材料仓库管理
         */
        public static final String STORE_MANAGE = "/order/warehouse/activity/store_manage";
        /**
         * 材料申请
         */
        public static final String MATERIAL_APPLY = "/order/warehouse/activity/material_apply";
        /**
         * 材料使用
         */
        public static final String USE_MATERIEL = "/order/warehouse/activity/use_materiel";
        /**
         * Spelled materiel in both the name and the path, as USE_MATERIEL is.
         */
        public static final String MY_MATERIEL = "/order/warehouse/activity/my_materiel";
        /**
         * 我的申请记录
         */
        public static final String MY_APPLY_RECORD = "/order/warehouse/activity/my_apply_record";

        /**
         * 材料归还
         */
        public static final String REPERTORY_REFUND = "/order/warehouse/activity/repertory_refund";

        /**
         * 仓库选择
         */
        public static final String WAREHOUSE_CHOOSE = "/order/warehouse/activity/warehouse_choose";
        /**
         * Private constructor; Warehouse holds eight activity paths.
         */
        private Warehouse() {
        }
    }

    /**
     * 申请路由
     */
    public final class Apply {
        /**
         *  申请页
         */
        public static final String APPLY_MAIN = "/order/apply/activity/apply_main";

        /**
         * 申请历史
         */
        public static final String APPLY_HISTORY = "/order/apply/activity/apply_history";
        /**
         * 申请历史fragment
         */
        public static final String APPLY_HISTORY_FRAGMENT = "/order/apply/fragment/apply_history";
        /**
         * 通用流程申请
         */
        public final static String GENERAL_PROCESS = "/order/apply/activity/general_process";
        /**
         * OA申请
         */
        public final static String OA_APPLY ="/order/apply/activity/oa_apply";
        /**
         * 请假
         */
        public final static String LEAVE_APPLY = "/order/apply/activity/leave_apply";

        /**
         * Apply mixes static final and final static; both declare the same kind of constant. The
         * private constructor keeps the group from being instantiated.
         */
        private Apply() {
        }
    }

}
