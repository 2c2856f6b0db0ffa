/*
 * Host screen that builds the grid-module fragment through ARouter and adds it into content_fl. It
 * forwards every launch extra and adds an is_need_push_notify flag taken from isNeedPushNotify. It
 * finishes itself when there is no intent or the route yields no fragment; the other lifecycle
 * hooks and the success callback do nothing.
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

@Route(name = "功能九宫格界面", path = "/base/home/activity/grid_module")
public class GridModuleActivity extends BaseFragmentActivity {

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
            // The cast requires the route to resolve to a BaseFragment subclass.
            BaseFragment fragment = (BaseFragment) ARouter.getInstance().build("/base/home/fragment/grid_module")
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

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }

}
