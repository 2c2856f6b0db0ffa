/*
 * Browses a supplier directory tree one level at a time, with a horizontal header list of
 * departments and a vertical list of the current level's departments and employees.
 * DcYBSPropertyPresenterImpl receives this activity as its view, and each showNode call passes the
 * user id read once from MapSDK.getUid(). The first request starts from a department with an empty
 * department number, and the presenter answers through refreshTitle and refreshList. Tapping a
 * department shows loading and loads that node; tapping an employee opens VCardActivity.
 */
package com.solrorix.dc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.activity.McBaseActivity;
import com.branoro.activity.VCardActivity;
import com.branoro.map.sdk.MapSDK;
import com.branoro.rest.bean.DcYBSOrgDept;
import com.branoro.rest.bean.DcYBSOrgEmps;
import com.branoro.rest.bean.DcYBSOrgNode;
import com.solrorix.dc.R;
import com.solrorix.dc.adapter.DcYBSPropertyOrgDeptAdapter;
import com.solrorix.dc.adapter.DcYBSPropertyOrgEmpsAdapter;
import com.solrorix.dc.presenter.DcYBSPropertyPresenter;
import com.solrorix.dc.presenter.impl.DcYBSPropertyPresenterImpl;
import com.solrorix.dc.view.DcYBSPropertyView;

import java.util.List;

public class DcYBSPropertyOrgActivity extends McBaseActivity implements DcYBSPropertyView {

    @BindView(R.id.header)
    RecyclerView header;
    @BindView(R.id.list)
    RecyclerView list;

    private DcYBSPropertyOrgDeptAdapter mDcPropertyOrgAdapter;
    private DcYBSPropertyOrgEmpsAdapter mDcPropertyOrgEmpsAdapter;
    private DcYBSPropertyPresenter presenter;
    /**
     * Read once in onCreate and sent unchanged with every showNode call.
     */
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_property_org);
        ButterKnife.bind(this);
        getCustomActionBar().setTitle("示例供应商通讯录");
        presenter = new DcYBSPropertyPresenterImpl(this);
        // Must be set before afterView, whose first showNode call passes it.
        uid = MapSDK.getUid();
        afterView();
    }

    private void afterView() {
        mDcPropertyOrgAdapter = new DcYBSPropertyOrgDeptAdapter();
        header.setAdapter(mDcPropertyOrgAdapter);
        LinearLayoutManager ll = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        header.setLayoutManager(ll);
        mDcPropertyOrgEmpsAdapter = new DcYBSPropertyOrgEmpsAdapter();
        list.setAdapter(mDcPropertyOrgEmpsAdapter);
        LinearLayoutManager ll1 = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(ll1);
        DcYBSOrgDept bean = new DcYBSOrgDept();
        // Unlike the intent-driven screen, the starting node has an empty department number and no
        // display name.
        bean.setDepartmentNumber("");
        // The first load shows no loading indicator, and the click listeners are attached only
        // after this request starts.
        presenter.showNode(bean,uid);
        initClick();
    }

    private void initClick() {
        mDcPropertyOrgAdapter.setOnItemClickListener(new DcYBSPropertyOrgDeptAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, DcYBSOrgDept item) {
                showLoading();
                presenter.showNode(item,uid);
            }
        });
        mDcPropertyOrgEmpsAdapter.setOnItemClickListener(new DcYBSPropertyOrgEmpsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, DcYBSOrgNode item) {
                // isDept picks the branch, and the casts below rely on it matching the item's real
                // class.
                if (item.isDept()) {
                    showLoading();
                    DcYBSOrgDept node = (DcYBSOrgDept) item;
                    presenter.showNode(node,uid);
                } else {
                    DcYBSOrgEmps node = (DcYBSOrgEmps) item;
                    Intent intent = new Intent(DcYBSPropertyOrgActivity.this, VCardActivity.class);
                    intent.putExtra("uid", node.getUid());
                    intent.putExtra("appkey", node.getToAppKey());
                    intent.putExtra("departmentNumber", node.getDepartmentnumber());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void refreshTitle(List<DcYBSOrgDept> titles) {
        // Only the header is updated here; the loading indicator is left to refreshList.
        mDcPropertyOrgAdapter.setData(titles);
        mDcPropertyOrgAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshList(List<DcYBSOrgNode> DcYBSOrgNodes) {
        mDcPropertyOrgEmpsAdapter.setData(DcYBSOrgNodes);
        // Each showNode that showed loading depends on the presenter calling this to hide it.
        hideLoading();
    }

    @Override
    public Context getContext() {
        // Returns the activity itself, which afterView uses for both layout managers.
        return this;
    }

}
