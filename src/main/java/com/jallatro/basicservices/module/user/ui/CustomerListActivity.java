/*
 * Lists customers handed over in an Intent as a serialized list. start() stores the list under
 * "customerList". initViews builds the adapter over mDatas, and initDatas copies the extra into
 * mDatas and passes it back to the adapter. initDatas therefore depends on the adapter created in
 * initViews.
 */
package com.jallatro.basicservices.module.user.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.user.adapter.CustomerListAdapter;
import com.jallatro.basicservices.module.user.model.PhoneNameCustomerInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomerListActivity extends BaseActivity {
    private TextView mTitleTv;
    private Button mBackBtn;

    /**
     * The adapter is built over this same list instance.
     */
    private List<PhoneNameCustomerInfo.DataBean.ResultListBean> mDatas = new ArrayList<>();
    private CustomerListAdapter mAdapter;

    public static void start(Context context, List<PhoneNameCustomerInfo.DataBean.ResultListBean> resultList) {
        Intent starter = new Intent(context, CustomerListActivity.class);
        // List itself is not Serializable, so the cast relies on the concrete list being
        // serializable, as ArrayList is. The element type implements Serializable.
        starter.putExtra("customerList", (Serializable) resultList);
        context.startActivity(starter);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.customer_list_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mTitleTv = findViewById(R.id.title);
        mBackBtn = findViewById(R.id.LButton);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);

        mTitleTv.setText(R.string.owner_list);

        mAdapter = new CustomerListAdapter(R.layout.customer_list_item, mDatas);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initEvents() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initDatas() {
        // Unchecked cast of the extra stored by start(). The extra must be present, because addAll
        // throws on null.
        List<PhoneNameCustomerInfo.DataBean.ResultListBean> list = (List<PhoneNameCustomerInfo.DataBean.ResultListBean>) getIntent().getSerializableExtra("customerList");
        mDatas.addAll(list);
        // The adapter receives the same list it was constructed with, now filled.
        mAdapter.setNewData(mDatas);
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }
}
