/*
 * Host screen that builds the v2 grid fragment through ARouter and adds it into content_fl. Before
 * navigating it makes sure the forwarded bundle carries extra_menu_url, filling it from
 * getDefaultRoute when the extras are missing or lack that key. A subclass can therefore fix which
 * menu is shown by overriding getDefaultRoute. It finishes when there is no intent or the route
 * yields no fragment.
 */
package com.jallatro.base.module.home.ui;

import android.os.Bundle;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.FragmentUtils;
import com.framework.router.facade.annotation.Route;
import com.framework.router.launcher.ARouter;
import com.jallatro.base.R;
import com.jallatro.base.base.BaseFragment;
import com.jallatro.base.base.BaseFragmentActivity;

/**
 * @Description: v2 每行4个
 */
@Route(name = "功能九宫格界面-每行四个", path = "/base/home/activity/grid_module_v2")
public class GridModuleActivityV2 extends BaseFragmentActivity {

    /**
     * Sent to the fragment as is_need_push_notify; a subclass can override it to return false.
     */
    protected boolean isNeedPushNotify() {
        return true;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.home_grid_module_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        if (getIntent() == null) {
            finish();
        } else {
            Bundle bundle = getIntent().getExtras();
            // A bundle is created when there are no extras, so the default route can still be
            // supplied.
            if (bundle == null) {
                bundle = new Bundle();
                bundle.putString("extra_menu_url", getDefaultRoute());
            } else if (! bundle.containsKey("extra_menu_url")) {
                bundle.putString("extra_menu_url", getDefaultRoute());
            }

            BaseFragment fragment = (BaseFragment) ARouter.getInstance().build("/base/home/fragment/grid_module_v2")
                    .with(bundle)
                    .withBoolean("is_need_push_notify", isNeedPushNotify())
                    .navigation();

            // Nothing can be shown without a fragment, so the screen closes instead of staying
            // blank.
            if (fragment == null) {
                finish();
            } else {
                FragmentUtils.add(getSupportFragmentManager(), fragment, R.id.content_fl);
            }
        }
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initDatas() {

    }

    /**
     * Returns null here, so without an override extra_menu_url is stored with a null value.
     */
    public String getDefaultRoute() {
        return null;
    }
    
    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }

}
