/*
 * Marks this routed grid menu screen, which inherits all its behaviour from GridModuleActivity, as
 * one that does not need push notifications.
 */
package com.jallatro.order.module.device.ui;

import com.framework.router.facade.annotation.Route;
import com.jallatro.base.module.home.ui.GridModuleActivity;

@Route(name = "新设备管理菜单页面", path = "/order/device/activity/device_manage")
public class DeviceManageActivity extends GridModuleActivity {

	@Override
	protected boolean isNeedPushNotify() {
		return false;
	}

}
