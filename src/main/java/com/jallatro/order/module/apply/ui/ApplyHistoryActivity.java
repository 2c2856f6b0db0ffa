/*
 * Screen that shows the application history: it titles itself from the launching extras and embeds
 * the routed history fragment, handing on the call URL and extra_data3 values. initViews sets up
 * the title and fragment, initEvents wires the back button to finish the screen, and initDatas and
 * the network success callback are empty here.
 */
package com.jallatro.order.module.apply.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.FragmentUtils;
import com.framework.router.facade.annotation.Route;
import com.framework.router.launcher.ARouter;
import com.jallatro.base.base.BaseFragment;
import com.jallatro.base.base.BaseFragmentActivity;
import com.jallatro.order.R;

@Route(path = "/order/apply/activity/apply_history", name = "申请记录列表")
public class ApplyHistoryActivity extends BaseFragmentActivity implements View.OnClickListener {
    @Override
    protected int bindLayoutId() {
        return R.layout.apply_history_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        // With no extras neither the title nor the fragment is set, so the content area stays
        // empty.
        if (bundle != null) {
            String titleName = bundle.getString("extra_menu_name");
            // A missing or empty menu name falls back to the apply_my_create string resource.
            if (TextUtils.isEmpty(titleName)) {
                ((TextView) findViewById(R.id.title)).setText(R.string.apply_my_create);
            } else {
                ((TextView) findViewById(R.id.title)).setText(titleName);
            }

            String callUrl = bundle.getString("extra_menu_callurl");
            String afterEntity = bundle.getString("extra_data3");
            // Both values are passed on as read, null when the extra is absent, under the same
            // keys; the cast requires the route to produce a BaseFragment or it throws
            // ClassCastException.
            BaseFragment apply_fragment = (BaseFragment) ARouter.getInstance().build("/order/apply/fragment/apply_history").withString("extra_menu_callurl", callUrl).withString("extra_data3", afterEntity).navigation();
            // The fragment goes into the content_fl container of the layout bound above.
            FragmentUtils.add(getSupportFragmentManager(), apply_fragment, R.id.content_fl);
        }
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
    }

    @Override
    public void onClick(View v) {
        // Only LButton is given this listener, so this check just ignores any other view.
        if (v.getId() == R.id.LButton) {
            finish();
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }
}
