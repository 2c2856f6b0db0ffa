/*
 * Fetches the list of general-process menus and appends them to the grid's inherited mMenusData.
 * Tapping an item routes to the OA apply screen, passing the item's name, callUrl and resCode plus
 * a flag marking it as a general-process entry.
 */
package com.jallatro.order.module.apply.ui;

import android.view.View;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.framework.router.launcher.ARouter;
import com.jallatro.base.module.home.model.MenuInfo;
import com.jallatro.base.module.home.ui.CommonGridActivity;
import com.jallatro.order.module.apply.action.ApplyRequestSetting;
import com.jallatro.order.module.apply.logic.ApplyProcessor;

import java.util.ArrayList;

/**
 * 通用流程
 */
@Route(name = "通用流程服务列表", path = "/order/apply/activity/general_process")
public class GeneralProcessActivity extends CommonGridActivity {

    @Override
    protected void initDatas() {
        super.initDatas();
        showLoadingDialog();
        processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.GENERAL_PROCESS_MENU, null);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The bounds check ignores taps at positions the menu list does not cover, for example a
        // position of 3 when only 2 menus are loaded.
        if (mMenusData != null && mMenusData.size() > position) {
            MenuInfo menuInfo = mMenusData.get(position);
            ARouter.getInstance().build("/order/apply/activity/oa_apply")
                    .withString("extra_menu_name", menuInfo.name)
                    .withString("extra_menu_url", "/order/apply/activity/oa_apply")
                    .withString("extra_menu_callurl", menuInfo.callUrl)
                    .withString("extra_menu_rescode", menuInfo.resCode)
                    .withBoolean("is_general_process_extra", true)
                    .navigation(GeneralProcessActivity.this);
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        dismissLoadingDialog();
        // A non-zero result code only shows the server's description; nothing is added to the
        // menus.
        if (response.getResultCode() == 0) {
            ArrayList<MenuInfo> menus;
            if (request.getActionId() == ApplyRequestSetting.GENERAL_PROCESS_MENU && response.getResultData() != null) {
                menus = (ArrayList<MenuInfo>) response.getResultData();
                // A null or empty menu list leaves the grid unchanged, but setEmptyView still runs
                // afterwards in every case.
                if (menus != null && !menus.isEmpty()) {
                    mMenusData.addAll(menus);
                    handleMenuInfo();
                }
            }
        } else {
            show(response.getResultDesc());
        }
        setEmptyView();
    }
}
