/*
 * Entry screen for approvals built on the shared grid module screen: it returns true from
 * isNeedPushNotify and reports its own route path as the default route.
 */
package com.jallatro.order.module.apply.ui;

import com.framework.router.facade.annotation.Route;
import com.jallatro.base.module.home.ui.SpecialGridModuleActivity;

@Route(path = "/order/apply/activity/apply_main", name = "审批主界面（入口）")
public class ApplyMainActivity extends SpecialGridModuleActivity {
    @Override
    protected boolean isNeedPushNotify() {
        return true;
    }

    @Override
    public String getDefaultRoute() {
        return "/order/apply/activity/apply_main";
    }
}
