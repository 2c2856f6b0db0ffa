/*
 * Menu entry of the task module: the grid comes from SpecialGridModuleActivity, and it enables
 * push notifications and returns its own route path as default.
 */
package com.jallatro.task.module.task.activity;

import com.framework.router.facade.annotation.Route;
import com.jallatro.base.module.home.ui.SpecialGridModuleActivity;

/** 任务管理系统 : 功能入口 */
@Route(name = "任务管理总菜单", path = "/task/task/activity/task_menu")
public class TaskMenuActivity extends SpecialGridModuleActivity {

    @Override
    protected boolean isNeedPushNotify() {
        return true;
    }

    @Override
    public String getDefaultRoute() {
        return "/task/task/activity/task_menu";
    }
}
