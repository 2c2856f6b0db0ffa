/*
 * Holds a single inspection path; unlike its siblings, the class is not final.
 */
package com.jallatro.base.config.route;

/**
 * 巡检组件路由
 */
public class InspectRoutes {
    private InspectRoutes() {
    }
    /**巡检扫码入口页面**/
    public static final String MAIN = "/inspect/inspect/activity/main";
}
