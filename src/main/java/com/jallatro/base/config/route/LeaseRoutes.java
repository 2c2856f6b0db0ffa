/*
 * Lease paths: LEASE_MAIN sits on the outer class under /lease/base, Task holds one fragment path,
 * and Opportunity and Workbench hold no paths, only private constructors.
 */
package com.jallatro.base.config.route;

/**
 * 租赁管理 路由
 */
public final class LeaseRoutes {
    private LeaseRoutes() {
    }

    /**
     * 租赁首页
     */
    public static final String LEASE_MAIN = "/lease/base/activity/lease_main";
    /**
     * fragment
     */
    public final class Task{
        /**我的待议任务**/
        public static final String MY_PENDING_TASK_FRAGMENT = "/lease/task/fragment/my_pending_task";


        private Task() {
        }
    }

    /**
     * 获取商机路由
     */
    public final class Opportunity {
        private Opportunity() {
        }
    }

    /**
     * 工作台
     */
    public final class Workbench {
        private Workbench() {
        }
    }
}
