/*
 * Loads the express stations of the user's job community and lets one be picked, either by tapping
 * a row or through SearchExpressNetActivity. initDatas sends GET_EXPRESS_LATN_INFO while a loading
 * dialog is shown. The reply fills mDatas, which backs the adapter and is also handed whole to the
 * search screen. Either path ends with RESULT_OK and an expressLatnInfo extra, which
 * ReceiveExpressActivity reads under REQUEST_CODE.
 */
package com.jallatro.basicservices.module.express.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.framework.router.launcher.ARouter;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.express.action.ExpressSetting;
import com.jallatro.basicservices.module.express.logic.ExpressProcessor;
import com.jallatro.basicservices.module.express.model.ExpressLatnInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择快递网点
 */
@Route(path = "/basicservices/express/activity/select_express_net", name = "选择快递网点")
public class SelectExpressNetActivity extends BaseActivity {

    /**
     * The caller's onActivityResult matches this code. It is distinct from
     * SearchExpressNetActivity's code, so the two results can be told apart.
     */
    public static final int REQUEST_CODE = 200;

    private Button mBackBtn;
    private TextView mTitleTv;
    private LinearLayout mSearchLl;
    private RecyclerView mRecyclerView;
    /**
     * Becomes visible only once a reply or a failure leaves mDatas empty.
     */
    private View mEmptyView;

    /**
     * Stations loaded from the server. The list also goes to the search screen as its full list.
     */
    private List<ExpressLatnInfo> mDatas = new ArrayList<>();
    private ExpressNetAdapter mAdapter;

    public static void startActivityForResult(Activity context) {
        ARouter.getInstance().build("/basicservices/express/activity/select_express_net").navigation(context, REQUEST_CODE);
    }


    @Override
    protected int bindLayoutId() {
        return R.layout.select_express_net_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mTitleTv = (TextView) findViewById(R.id.title);
        mBackBtn = (Button) findViewById(R.id.LButton);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mSearchLl = (LinearLayout) findViewById(R.id.search_ll);
        mEmptyView = findViewById(R.id.empty_view);
        mTitleTv.setText(findString(R.string.express_net_select));
        createLoadingDialog(true, R.string.loading);
        mAdapter = new ExpressNetAdapter(R.layout.select_express_net_view_item, mDatas);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initEvents() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mSearchLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search screen receives the current mDatas. If it is opened before the reply
                // arrives, it gets an empty list and finds nothing.
                SearchExpressNetActivity.startActivityForResult(SelectExpressNetActivity.this,mDatas);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    @Override
    protected void initDatas() {
        // The community id comes from UserInfoPreferences. The dialog created in initViews stays
        // up until a success or failure reply arrives.
        showLoadingDialog();
        Map<String, String> param = new HashMap<>();
        param.put("communityId", UserInfoPreferences.getInstance().getJobCommunityId());
        processNetAction(ExpressProcessor.getInstance(), ExpressSetting.GET_EXPRESS_LATN_INFO, param);
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        dismissLoadingDialog();
        if (request.getActionId() == ExpressSetting.GET_EXPRESS_LATN_INFO) {
            // A result code of 0 with a non-empty list adds every station, while an empty list
            // shows a notice. A non-zero code changes nothing on screen apart from dismissing the
            // dialog.
            if (response.getResultCode() == 0) {
                Object obj = response.getResultData();
                if (obj != null && (obj instanceof List)) {
                    List<ExpressLatnInfo> infos = (List<ExpressLatnInfo>) obj;
                    if (infos != null && infos.size() > 0) {
                        mDatas.addAll(infos);
                        mAdapter.setNewData(mDatas);
                    } else {
                        show(R.string.express_latn_empty);
                    }
                    // The empty view is shown only when no stations are held. For example, zero
                    // stations returned gives VISIBLE and three gives INVISIBLE, which keeps the
                    // empty view's layout space.
                    if (mDatas.size() > 0) {
                        mEmptyView.setVisibility(View.INVISIBLE);
                    } else {
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * On failure the base handling runs first. The same empty-view rule as on success is then
     * applied to any stations already held.
     */
    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        super.onProcessFailResult(request, response);
        dismissLoadingDialog();
        if (mDatas.size() > 0) {
            mEmptyView.setVisibility(View.INVISIBLE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Relays a search result. The station chosen on the search screen is returned to this screen's
     * caller under the same key, and this screen closes as well, so the user lands back on the
     * form in one step.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null){
            return;
        }
        switch (requestCode){
            case SearchExpressNetActivity.REQUEST_CODE:
                if (resultCode == RESULT_OK){
                    ExpressLatnInfo expressLatnInfo = (ExpressLatnInfo) data.getSerializableExtra("expressLatnInfo");
                    Intent intent = new Intent();
                    intent.putExtra("expressLatnInfo",expressLatnInfo);
                    setResult(RESULT_OK,intent);
                    finish();
                }
                break;
        }

    }

    class ExpressNetAdapter extends BaseQuickAdapter<ExpressLatnInfo, BaseViewHolder> {

        public ExpressNetAdapter(int layoutResId, @Nullable List<ExpressLatnInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final ExpressLatnInfo item) {
            helper.setText(R.id.net_name, item.expressCompanyName);
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A direct pick returns the row's station under expressLatnInfo and closes
                    // this screen.
                    Intent intent = new Intent();
                    intent.putExtra("expressLatnInfo", item);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }
}
