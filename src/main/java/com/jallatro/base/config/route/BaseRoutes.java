/*
 * Path constants for the base module, split into the nested classes Home, Owner, Tools, Statistics
 * and Common. Every path has the form /base/<group>/<kind>/<name>, where the group is the nested
 * class name in lower case and the kind is activity, fragment or, for REQUEST_MESSAGE_SERVICE,
 * service. The nested classes are inner, not static; this works because they hold only
 * compile-time String constants and are never instantiated, and callers read them as
 * BaseRoutes.Home.MAIN_V2 and so on. Keep every value unique, since two constants sharing a string
 * could not be told apart.
 */
package com.jallatro.base.config.route;

/**
 * 基础路由
 */
public final class BaseRoutes {
    /**
     * Private constructor: the outer class only serves as a namespace.
     */
    private BaseRoutes() {
    }

    /**
     * 首页
     */
    public final class Home {
        /**
         * 首页宫格页面
         */
        public static final String MAIN_V2 = "/base/home/activity/main_v2";
        /**
         *  严控中心
         */
        public static final String YKZ_MAIN_V2 = "/base/home/activity/ykz_main_v2";
        /***
         * 待办
         */
        public static final String PENDING_FRAGMENT_V2 = "/base/home/fragment/pending_v2";
        /**
         * 首页我的Fragment
         */
        public static final String ME_FRAGMENT = "/base/home/fragment/me";
        /**
         * Second version of the me fragment; its path differs from ME_FRAGMENT only in the me_v2
         * ending.
         */
        public static final String ME_FRAGMENT_V2 = "/base/home/fragment/me_v2";
        /**
         * 宫格模块Fragment
         */
        public static final String GRID_MODULE_FRAGMENT = "/base/home/fragment/grid_module";
        /**
         * 宫格容器
         */
        public static final String GRID_MODULE = "/base/home/activity/grid_module";
        /**
         * 宫格模块Fragment
         */
        public static final String GRID_MODULE_FRAGMENT_V2 = "/base/home/fragment/grid_module_v2";
        /**
         * Activity twin of GRID_MODULE_FRAGMENT_V2: both end in grid_module_v2 and differ only in
         * activity versus fragment, just as GRID_MODULE and GRID_MODULE_FRAGMENT do with
         * grid_module.
         */
        public static final String GRID_MODULE_V2 = "/base/home/activity/grid_module_v2";
        /**
         * Fragment path with no activity partner of the same name in Home.
         */
        public static final String LEVEL2_GRID_MODULE_FRAGMENT = "/base/home/fragment/level2_grid_module";

        /**
         * Activity path with no fragment partner of the same name.
         */
        public static final String SPECIAL_GRID_MODULE = "/base/home/activity/special_grid_module";

        /**
         * Home is an inner class, so on Java before 16 any static field added here must be a
         * compile-time constant, as every current one is.
         */
        private Home() {
        }
    }

    /**
     * 业主管理
     */
    public final class Owner {
        /**业主登录**/
        public static final String LOGIN = "/base/owner/activity/login";
        /**
         * Second login page; only the login_v2 ending differs from LOGIN.
         */
        public static final String LOGIN_V2 = "/base/owner/activity/login_v2";
        /**
         * 通讯录Activity
         */
        public static final String CONTACTS = "/base/owner/activity/contacts";
        /**
         * 通讯录Fragment
         */
        public static final String CONTACTS_FRAGMENT = "/base/owner/fragment/contacts";
        /**
         * 消息中心
         */
        public static final String MESSAGE_CENTER = "/base/owner/activity/message_center";
        /**
         * Only the message_center_v2 ending differs from MESSAGE_CENTER.
         */
        public static final String MESSAGE_CENTER_V2 = "/base/owner/activity/message_center_v2";
        /**
         * 请求消息服务
         */
        public static final String REQUEST_MESSAGE_SERVICE = "/base/owner/service/request_message_service";
        /**
         * 帮助与反馈
         */
        public static final String USER_FEEDBACK_QQ = "/base/owner/activity/user_feedback_qq";
        /**
         * 换物业
         */
        public static final String CHANGE_COMMUNITY = "/base/owner/activity/change_community";
        /**
         * 关于我们
         */
        public static final String ABOUR_US = "/base/owner/activity/abour_us";
        /**
         * 设置
         */
        public static final String SETTING = "/base/owner/activity/setting";
        /**
         * Only the setting_v2 ending differs from SETTING.
         */
        public static final String SETTING_V2 = "/base/owner/activity/setting_v2";
        /**
         * 异常修改密码
         */
        public static final String ABNORMAL_EDIT_PWD = "/base/owner/activity/abnormal_edit_pwd";
        /**
         * 修改密码
         */
        public static final String EDIT_PWD = "/base/owner/activity/edit_pwd";
        /**
         * 修改密码
         */
        public static final String NEW_EDIT_PWD = "/base/owner/activity/new_edit_pwd";
        /**
         * nfc设置
         */
        public static final String NFC_SETTING = "/base/owner/activity/nfc_setting";
        /**
         * 介绍页面
         */
        public static final String GUIDE = "/base/owner/activity/guide";
        /**
         * 分享页面
         */
        public static final String SHARE_TO_FD = "/base/owner/activity/share_to_fd";
        /**
         * 个人信息
         */
        public static final String OWNER_INFO = "/base/owner/activity/owner_info";

        /**
         * Private, so Owner is never instantiated; its constants are read through the class name.
         */
        private Owner() {
        }
    }

    /**
     * 常用
     */
    public final class Tools {
        /**
         * 常用
         */
        public static final String TOOLS = "/base/tools/activity/tools";
        /**
         * 显示wifi
         */
        public static final String SHOW_WIFI = "/base/tools/activity/show_wifi";
        /**
         * 蓝牙转NFC
         */
        public static final String BLE_FOR_NFC = "/base/tools/activity/ble_for_nfc";
        /**
         * ibeacon广播转NFC
         */
        public static final String SHOW_IBEACON = "/base/tools/activity/show_ibeacon";
        /**验证码展示**/
        public static final String SHOW_TEL_CAPTCHASE = "/base/tools/activity/show_tel_captchase";

        /**
         * Private constructor, as in the other groups.
         */
        private Tools() {
        }
    }

    /**
     * 统计子模块
     */
    public final class Statistics {
        /**
         * 移动看板
         */
        public static final String MOBILE_BOARD_FRAGMENT = "/base/statistics/fragment/mobile_board";

        /**
         * Private constructor; Statistics holds a single fragment path.
         */
        private Statistics() {
        }
    }

    /**
     * 公用路由
     */
    public final class Common {
        /**
         * 相机
         */
        public static final String CAMERA = "/base/common/activity/camera";
        /**
         * 照片编辑
         */
        public static final String EDIT_IMAGE = "/base/common/activity/edit_image";
        /**
         * 搜索
         */
        public static final String SEARCH = "/base/common/activity/search";
        /**
         * 签名
         */
        public static final String SIGNATURE = "/base/common/activity/signature";
        /**
         * web公用
         */
        public static final String WEB = "/base/common/activity/web";
        /**
         * 扫描二维码
         */
        public static final String QRSCAN = "/base/common/activity/qrscan";
        /**
         * 预览对应类型的文件
         */
        public static final String PERVIEW_FILE = "/base/common/activity/perview_file";
        /**
         * 预览摄像头拍出来的文件
         */
        public static final String PERVIEW_CAMERA_RESULT = "/base/common/activity/perview_camera_result";
        /**
         * 图片浏览器
         */
        public static final String IMAGE_VIEWER = "/base/common/activity/image_viewer";
        /**
         * 自定义页面ykz容器
         */
        public static final String YKZ_WEB = "/base/common/activity/ykz_web";
        /**
         * 多图选择
         */
        public static final String SELECT_MORE_PHOTO = "/base/common/activity/select_more_photo";

        /**
         * Private constructor closing the Common group, whose paths all sit under
         * /base/common/activity/.
         */
        private Common() {
        }
    }
}
