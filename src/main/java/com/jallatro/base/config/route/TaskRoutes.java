/*
 * Task module paths in two inner classes, Task and Quality. Each path is
 * /task/<group>/<kind>/<name>, with the lower-cased class name as the group. Task mixes fragment
 * and activity paths, while Quality holds activity paths only.
 */
package com.jallatro.base.config.route;

/**
 * 任务路由地址类
 */
public final class TaskRoutes {
    /**
     * Private, so the namespace is never instantiated.
     */
    private TaskRoutes() {
    }

    /**
     * 任务
     */
    public final class Task {
        /**
         * Three plan fragments share /task/task/fragment/ and differ only in plan_list,
         * plan_analyze and plan_basic.
         */
        public static final String PLAN_LIST_FRAGMENT = "/task/task/fragment/plan_list";
        public static final String PLAN_ANALYZE_FRAGMENT = "/task/task/fragment/plan_analyze";
        public static final String PLAN_BASIC_FRAGMENT = "/task/task/fragment/plan_basic";
        public static final String TASK_MENU = "/task/task/activity/task_menu";
        /**
         * 快速查询任务
         */
        public static final String QUERY_TASK = "/task/task/activity/query_task";
        /**
         * MY_TASK and MY_TASK_FRAGMENT both end in my_task and differ only in activity versus
         * fragment.
         */
        public static final String MY_TASK = "/task/task/activity/my_task";
        public static final String MY_TASK_FRAGMENT = "/task/task/fragment/my_task";

        /**
         * 下发任务
         */
        public static final String ISSUE_TASK = "/task/task/activity/issue_task";

        /**
         * 任务详情
         */
        public static final String TASK_DETAIL = "/task/task/activity/task_detail";
        /**
         * 关联到任务
         */
        public static final String RELATE = "/task/task/activity/relate";
        /**
         * 任务中搜索我负责的
         */
        public static final String SEARCH_MINE = "/task/task/activity/search_mine";
        /**
         * 从计划中搜索我负责的
         */
        public static final String SEARCH_MINE_PLAN="/task/task/activity/search_mine_plan";


        /**收到审批的任务**/
        public static final String APPROVE_ME = "/task/task/activity/approve_me";
        /**
         * 我的计划
         */
        public static final String MY_PLAN = "/task/task/activity/my_plan";

        /**
         * 计划详情
         */
        public static final String PLAN_DETAIL = "/task/task/activity/plan_detail";

        /**我的下发审批**/
        public static final String APPROVE_PLAN = "/task/task/activity/approve_plan";
        /**
         * 未下发计划查询
         */
        public static final String PLAN_TASK = "/task/task/activity/plan_task";


        private Task() {
        }
    }

    /**
     * Quality groups three activity paths under /task/quality/activity/. Like Task, on Java before
     * 16 it may only add static fields that are constants.
     */
    public final class Quality {
        /**  检查结果报告详情页 */
        public static final String INSPECT_TASKS = "/task/quality/activity/inspect_tasks";

        /**
         * Event list path; WARN_DETAIL below shares the warn_ prefix.
         */
        public static final String WARN_EVENTS = "/task/quality/activity/warn_events";

        public static final String WARN_DETAIL = "/task/quality/activity/warn_detail";

        private Quality() {
        }
    }

}
