/*
 * Lists the people holding a post: the post id comes from the extra_data1 bundle entry, a
 * QUERY_POST_USERS request is sent for it, and the returned PostUsersInfo list is shown in a
 * divided RecyclerView through PostUserAdapter with a common empty layout.
 */
package com.jallatro.order.module.order.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.divider.HorizontalDividerItemDecoration;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.order.R;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.adapter.PostUserAdapter;
import com.jallatro.order.module.order.logic.OrderProcessorV2;
import com.jallatro.order.module.order.model.PostUsersInfo;

import java.util.List;

/**
 * Description : 查看岗位人员信息
 */
public class LookPostUserActivity extends BaseActivity {
    private String mPostId;

    private RecyclerView mRecyclerView;

    @Override
    protected int bindLayoutId() {
        return R.layout.common_page_with_rv;
    }

    @Override
    protected void initBundles(Bundle bundle) {
        if (bundle != null) {
            // mPostId stays null without a bundle, and initDatas then sends no request.
            mPostId = bundle.getString("extra_data1");
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.title)).setText(R.string.order_look_post_user_title);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each row is separated by a divider whose colour and thickness come from resources.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                                                .colorResId(R.color.common_line2)
                                                .sizeResId(R.dimen.x1)
                                                .build());

        createLoadingDialog(true, R.string.loading);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(new
                                                              View.OnClickListener() {
                                                                  @Override
                                                                  public void onClick(View v) {
                                                                      finish();
                                                                  }
                                                              });
    }

    @Override
    protected void initDatas() {
        // An empty post id skips both the loading dialog and the request.
        if (!TextUtils.isEmpty(mPostId)) {
            showLoadingDialog();
            // The post id string itself is the request payload, not a JSON object.
            processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_POST_USERS, mPostId);
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // Only the post-users action is handled; the dialog closes whether the code is zero or
        // not.
        if (OrderRequestSetting.QUERY_POST_USERS == request.getActionId()) {
            dismissLoadingDialog();
            if (response.getResultCode() == 0) {
                List<PostUsersInfo> postUserInfoList = (List<PostUsersInfo>) response.getResultData();
                PostUserAdapter adapter = new PostUserAdapter(postUserInfoList);
                // The adapter is bound to mRecyclerView before the empty layout is set, and
                // setAdapter is then called with the same adapter.
                adapter.bindToRecyclerView(mRecyclerView);
                adapter.setEmptyView(R.layout.common_empty);

                mRecyclerView.setAdapter(adapter);
            } else {
                show(response.getResultDesc());
            }
        }
    }
}
