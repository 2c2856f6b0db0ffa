package com.jallatro.task.module.task.activity;

import com.framework.router.facade.annotation.Route;

/**
 * <p>计划搜索</p>
 */
@Route(path = "/task/task/activity/search_mine_plan", name = "搜索我的计划")
public class SeachMinePlanActivity extends SearchMineActivity {


}
