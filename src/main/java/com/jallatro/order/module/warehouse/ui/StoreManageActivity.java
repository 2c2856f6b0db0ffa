package com.jallatro.order.module.warehouse.ui;

import com.framework.router.facade.annotation.Route;
import com.jallatro.base.module.home.ui.GridModuleActivity;

/**
 * @Describe 库存管理界面
 */

@Route(name = "仓库菜单界面",
       path = "/order/warehouse/activity/store_manage")
public class StoreManageActivity extends GridModuleActivity {

}
