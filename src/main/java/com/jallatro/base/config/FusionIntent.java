/*
 * An interface used only to hold constants, so every field is implicitly public static final. The
 * FROM_ codes chain from BASE: FROM_APP_START is 11, FROM_LOGOUT 12, FROM_NOT_LOGIN 13 and
 * FROM_SYSTEM_MAINTENANCE 14, so editing BASE or inserting a code shifts every code after it. The
 * remaining fields are string keys for extras.
 */
package com.jallatro.base.config;

/**
 * Intent常量定义统一配置文件
 */
public interface FusionIntent {
    /**
     * 基础标志,尽量使用固定值，提高程序稳定性
     */
    static final int BASE = 10;

    /**
     * 从APP START启动
     */
    static final int FROM_APP_START = BASE + 1;
    /**
     * 从点击注销首页跳转
     */
    static final int FROM_LOGOUT = FROM_APP_START + 1;
    /**
     * 从没有用户登录下进入
     */
    static final int FROM_NOT_LOGIN = FROM_LOGOUT + 1;
    /**
     * 准备系统维护
     */
    static final int FROM_SYSTEM_MAINTENANCE = FROM_NOT_LOGIN + 1;

    /**
     * 通用的数据字段定义
     */
    static final String EXTRA_DATA1 = "extra_data1";
    /**
     * Numbered generic keys. Keep each string distinct, since equal keys in one set of extras
     * overwrite each other.
     */
    static final String EXTRA_DATA2 = "extra_data2";
    static final String EXTRA_DATA3 = "extra_data3";
    static final String EXTRA_DATA4 = "extra_data4";
    static final String EXTRA_DATA5 = "extra_data5";
    static final String EXTRA_DATA6 = "extra_data6";
    static final String EXTRA_DATA7 = "extra_data7";
    /**
     * 定义类，对象统一来源
     */
    static final String EXTRA_FROM = "extra_from";
    /**
     * 标识从首页tab切换过来  例：customqrcode
     */
    static final String EXTRA_FROM_HOME_TAB = "extra_from_home_tab";
    /**
     * 统一菜单标识
     */
    static final String EXTRA_MENU_ID = "extra_menu_id";
    /**
     * 统一菜单url
     */
    static final String EXTRA_MENU_URL = "extra_menu_url";
    /**
     * h5页面用来区分页面的id
     */
    static final String EXTRA_MENU_RESCODE = "extra_menu_rescode";

    /**
     * H5页面的名称
     */
    static final String EXTRA_MENU_NAME = "extra_menu_name";

    /**
     * 菜单回调地址
     */
    static final String EXTRA_MENU_CALLURL= "extra_menu_callurl";
    /**
     * 自定义页面rescode
     */
    static final String YKZ_H5_RESCODE = "RES_YKZ";
}
