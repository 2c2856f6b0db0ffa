/*
 * Browses an organisation tree one level at a time, with a horizontal header list of departments
 * and a vertical list of the current level's departments and employees. DcPropertyPresenterImpl
 * receives this activity as its view, is first asked for the department named by the "dept_id" and
 * "dept_name" intent extras, and answers through refreshTitle and refreshList. Tapping a
 * department in either list shows loading and asks the presenter for that node; tapping an
 * employee opens VCardActivity. Loading is dismissed only in refreshList.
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
import com.branoro.rest.bean.DcOrgDept;
import com.branoro.rest.bean.DcOrgEmps;
import com.branoro.rest.bean.DcOrgNode;
import com.solrorix.dc.R;
import com.solrorix.dc.adapter.DcPropertyOrgDeptAdapter;
import com.solrorix.dc.adapter.DcPropertyOrgEmpsAdapter;
import com.solrorix.dc.presenter.DcPropertyPresenter;
import com.solrorix.dc.presenter.impl.DcPropertyPresenterImpl;
import com.solrorix.dc.view.DcPropertyView;

import java.util.List;

public class DcPropertyOrgActivity extends McBaseActivity implements DcPropertyView {

    @BindView(R.id.header)
    RecyclerView header;
    @BindView(R.id.list)
    RecyclerView list;

    private DcPropertyOrgDeptAdapter mDcPropertyOrgAdapter;
    private DcPropertyOrgEmpsAdapter mDcPropertyOrgEmpsAdapter;
    private DcPropertyPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_property_org);
        ButterKnife.bind(this);
        getCustomActionBar().setTitle("业主");
        // Created before afterView, which makes the first showNode call.
        presenter = new DcPropertyPresenterImpl(this);
        afterView();
    }

    private void afterView() {
        mDcPropertyOrgAdapter = new DcPropertyOrgDeptAdapter();
        header.setAdapter(mDcPropertyOrgAdapter);
        LinearLayoutManager ll = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        header.setLayoutManager(ll);

        mDcPropertyOrgEmpsAdapter = new DcPropertyOrgEmpsAdapter();
        list.setAdapter(mDcPropertyOrgEmpsAdapter);
        LinearLayoutManager ll1 = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(ll1);

        DcOrgDept bean = new DcOrgDept();
        bean.setDepartmentNumber(getIntent().getStringExtra("dept_id"));
        bean.setDisplayName(getIntent().getStringExtra("dept_name"));
        // The first load shows no loading indicator, and the click listeners are attached only
        // after this request starts.
        presenter.showNode(bean);
        initClick();
    }

    private void initClick() {
        mDcPropertyOrgAdapter.setOnItemClickListener(new DcPropertyOrgDeptAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, DcOrgDept item) {
                showLoading();
                presenter.showNode(item);
            }
        });
        mDcPropertyOrgEmpsAdapter.setOnItemClickListener(new DcPropertyOrgEmpsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, DcOrgNode item) {
                // isDept picks the branch, and the casts below rely on it matching the item's real
                // class.
                if (item.isDept()) {
                    showLoading();
                    DcOrgDept node = (DcOrgDept) item;
                    presenter.showNode(node);
                } else {
                    // The employee's uid, app key and department number are passed to
                    // VCardActivity under the extra names it reads.
                    DcOrgEmps node = (DcOrgEmps) item;
                    Intent intent = new Intent(DcPropertyOrgActivity.this, VCardActivity.class);
                    intent.putExtra("uid", node.getUid());
                    intent.putExtra("appkey", node.getToAppKey());
                    intent.putExtra("departmentNumber", node.getDepartmentnumber());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void refreshTitle(List<DcOrgDept> titles) {
        // Only the header is updated here; the loading indicator is left to refreshList.
        mDcPropertyOrgAdapter.setData(titles);
        mDcPropertyOrgAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshList(List<DcOrgNode> dcOrgNodes) {
        mDcPropertyOrgEmpsAdapter.setData(dcOrgNodes);
        // Each showNode that showed loading depends on the presenter calling this to hide it.
        hideLoading();
    }

    @Override
    public Context getContext() {
        // Returns the activity itself, which afterView uses for both layout managers.
        return this;
    }

}
