/*
 * Hosts the pending-order list fragment inside an activity. initBundles picks the title from the
 * extras, or a default string when there are none. initDatas builds the fragment through the
 * router at getRoutePath. It passes the title, that same path as the menu url, and a flag marking
 * it as activity-loaded, then adds it into content_fl.
 */
package com.jallatro.order.module.order.ui;

import android.os.Bundle;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.FragmentUtils;
import com.framework.router.facade.annotation.Route;
import com.framework.router.launcher.ARouter;
import com.jallatro.base.base.BaseFragment;
import com.jallatro.base.base.BaseFragmentActivity;
import com.jallatro.order.R;

@Route(name = "待办列表", path = "/order/order/activity/pending_order")
public class PendingOrderActivity extends BaseFragmentActivity {

    String mTitleName;
    /**
     * Key of the boolean telling the fragment it was opened from this activity.
     */
    public static final String IS_LOAD_FROM_ACTIVITY = "is_load_from_activity";

    @Override
    protected void initSystemBarStyle() {
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.order_pending_activity;
    }

    @Override
    protected void initBundles(Bundle bundle) {
        super.initBundles(bundle);
        // With no extras, the default pending-list title string is used.
        if (bundle == null) {
            mTitleName = findString(R.string.order_pengding_list_title);
        }else {
            mTitleName = bundle.getString("extra_menu_name");
        }
    }

    /**
     * Used both as the router path and as the "extra_menu_url" value, so an override changes both.
     */
    public String getRoutePath() {
        return "/order/order/fragment/pending_order";
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void initEvents() {
        //empty do nothing
    }

    @Override
    protected void initDatas() {
        // The cast assumes the route resolves to a BaseFragment.
        BaseFragment fragment = (BaseFragment) ARouter.getInstance().build(getRoutePath())
                .withString("extra_menu_name", mTitleName)
                .withString("extra_menu_url", getRoutePath())
                .withBoolean(IS_LOAD_FROM_ACTIVITY, true)
                .navigation();
        FragmentUtils.add(getSupportFragmentManager(), fragment, R.id.content_fl);
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
    }
}
