/*
 * Abstract base for a three-column menu grid screen. initViews binds a GridModuleAdapter over the
 * shared mMenusData list, initEvents wires item clicks and the back button, and initDatas sets the
 * title from the extra_menu_name extra. Subclasses fetch the menu data themselves, fill mMenusData
 * and then call handleMenuInfo to redraw. A failed request installs the empty layout instead.
 */
package com.jallatro.base.module.home.ui;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.R;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.module.home.adapter.GridModuleAdapter;
import com.jallatro.base.module.home.model.MenuInfo;

import java.util.ArrayList;

/**
 * 类名称：CommonGridActivity  </br>
 * 类描述： 适配器 : GridModuleAdapter 获取数据的接口自行实现就好  用于继承
 */
public abstract class CommonGridActivity extends BaseActivity
        implements BaseQuickAdapter.OnItemClickListener ,View.OnClickListener{
    /**
     * Passed to the adapter in initViews; subclasses fill this list and then call handleMenuInfo.
     */
    public ArrayList<MenuInfo> mMenusData;
    private BaseQuickAdapter mGridModuleAdapter;
    private RecyclerView mRecyclerView;

    @Override
    protected int bindLayoutId() {
        return R.layout.common_page_with_rv;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        // 设置背景颜色 白色背景
        mRecyclerView.setBackgroundResource(R.color.white);
        // Three columns per row; the rows follow from the number of entries in mMenusData.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mMenusData = new ArrayList<>(10);
        mGridModuleAdapter = new GridModuleAdapter(mMenusData);
        mGridModuleAdapter.bindToRecyclerView(mRecyclerView);

        // Created during view setup so it exists before a subclass starts its first request.
        createLoadingDialog(true, R.string.loading);
    }

    @Override
    protected void initEvents() {
        mGridModuleAdapter.setOnItemClickListener(this);
        findViewById(R.id.LButton).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        // The title is set only when extras are present; otherwise the layout's own title text
        // stays.
        if (getIntent() != null && getIntent().getExtras() != null) {
            String titleName = getIntent().getExtras().getString("extra_menu_name");
            ((TextView) findViewById(R.id.title)).setText(titleName);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.LButton){
            finish();
        }
    }

    /**
     * Only notifies the adapter, so callers must have changed mMenusData before calling it.
     */
    protected void handleMenuInfo() {
        mGridModuleAdapter.notifyDataSetChanged();
    }

    protected void setEmptyView() {
        // The check keeps repeated failures from inflating a new empty layout each time.
        if (mGridModuleAdapter.getEmptyView() == null) {
            mGridModuleAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.common_empty, null));
        }
    }

    /**
     * Base failure handling runs first, then the empty layout is installed because no menu data
     * arrived.
     */
    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        super.onProcessFailResult(request, response);
        setEmptyView();
    }
}
