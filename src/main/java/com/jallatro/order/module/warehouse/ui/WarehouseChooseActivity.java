/*
 * Shows the stores the user may pick for a warehouse menu and opens the next page for the chosen
 * store. initDatas reads the menu name, target route and call type from the launching Intent, then
 * requestStoresList sends a getStoreList request through WarehouseProcessor.
 * onProcessSuccessResult turns each returned StoreInfo into a MenuInfo row via handleStoreMenu,
 * and tapping a row routes to that row's url with the store name, store id and call type as
 * extras. mDatas is the one list shared by the adapter, the click handler and the empty-view
 * check.
 */
package com.jallatro.order.module.warehouse.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.framework.router.launcher.ARouter;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.module.home.model.MenuInfo;
import com.jallatro.order.R;
import com.jallatro.order.module.warehouse.action.WarehouseSetting;
import com.jallatro.order.module.warehouse.adapter.WareHouseAdapter;
import com.jallatro.order.module.warehouse.logic.WarehouseProcessor;
import com.jallatro.order.module.warehouse.model.StoreInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Route(name = "选择仓库页面", path = "/order/warehouse/activity/warehouse_choose")
public class WarehouseChooseActivity extends BaseActivity
{

    /**
     * Extra keys the next page receives: store name, store id and the call type passed on
     * unchanged.
     */
    public static final String PUT_NAME = "name";
    public static final String PUT_DATA = "data";
    public static final String PUT_CALLURL = "callUrl";

    private TextView mTitleTv;

    private Button mBackBtn;

    private View mEmptyView;

    /**
     * Backing list handed to the adapter by reference, so rows only appear after it is mutated and
     * notifyDataSetChanged is called.
     */
    private List<MenuInfo> mDatas = new ArrayList<>();

    private WareHouseAdapter mAdapter;

    /**
     * Rows built from the latest response only; mDatas keeps everything appended so far.
     */
    private List<MenuInfo> mMenuDatas;

    /**
     * Route of the page to open for a store; copied into every row as its url.
     */
    private String mMenuUrl;
    /**
     * Call type such as APPLY_ASSET; it picks storeType for the request and is forwarded to the
     * next page.
     */
    private String mMenuCallUrl;

    @Override
    protected int bindLayoutId()
    {

        return R.layout.warehouse_choose_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {

        mTitleTv = findViewById(R.id.title);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        mBackBtn = findViewById(R.id.LButton);
        mEmptyView = findViewById(R.id.empty_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // 创建适配器并添加到到RecyView
        mAdapter = new WareHouseAdapter(R.layout.warehouse_choose_item, mDatas);
        recyclerView.setAdapter(mAdapter);

    }


    @Override
    protected void initEvents()
    {

        // 返回按钮
        mBackBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                finish();
            }
        });
        // 列表项的点击
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position)
            {
                // Guards against a stale position, e.g. a tap arriving with position 0 while
                // mDatas is empty.
                if (mDatas == null || mDatas.size() <= position)
                {
                    return;
                }
                MenuInfo menuInfo = mDatas.get(position);
                // Rows without a url do nothing when tapped.
                if (!TextUtils.isEmpty(menuInfo.url))
                {
                    ARouter.getInstance().build(menuInfo.url)
                            .withString(PUT_NAME, menuInfo.name)
                            .withString(PUT_DATA, (String) menuInfo.data)
                            .withString(PUT_CALLURL, menuInfo.callUrl)
                            .navigation(WarehouseChooseActivity.this);
                }
            }
        });
    }

    @Override
    protected void initDatas()
    {

        // Without extras there is nothing to show, so the page closes at once.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
        {
            finish();
            return;
        }
        // Needs mTitleTv, which initViews finds.
        mTitleTv.setText(bundle.getString("extra_menu_name"));
        mMenuUrl = bundle.getString("extra_menu_url");
        mMenuCallUrl = bundle.getString("extra_menu_callurl");
        // Both route and call type are needed to build rows, so without either no request is made
        // and the list stays empty.
        if (TextUtils.isEmpty(mMenuUrl) || TextUtils.isEmpty(mMenuCallUrl))
        {
            return;
        }
        // The loading dialog is dismissed again in onProcessSuccessResult.
        createLoadingDialog(true, R.string.loading);
        showLoadingDialog();
        requestStoresList();
    }

    private void requestStoresList()
    {
        JSONObject requestJson = new JSONObject();
        try
        {
            HashMap<String, String> reqMap = new HashMap<String, String>();
            // organId and userId come from the stored login data.
            requestJson.put("organId", UserInfoPreferences
                    .getInstance()
                    .getJobCommunityId());
            requestJson.put("userId", UserInfoPreferences
                    .getInstance()
                    .getUserId());
            requestJson.put("code", "getStoreList");
            // storeType is "1" only when the call type is exactly APPLY_ASSET; any other value,
            // including another asset type, sends "0".
            requestJson.put("storeType", "APPLY_ASSET".equals(mMenuCallUrl) ?
                    "1" : "0");
            // The server gets the whole JSON as one string under the requestJson key.
            reqMap.put("requestJson", requestJson.toString());
            processNetAction(WarehouseProcessor.getInstance(), WarehouseSetting.STORE_LIST, reqMap);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response)
    {
        dismissLoadingDialog();
        // A result code of 0 means success; anything else shows the server's message and leaves
        // the list as it was.
        if (response.getResultCode() == 0)
        {
            if (request.getActionId() == WarehouseSetting.STORE_LIST)
            {
                // Unchecked cast: the processor is expected to return a list of StoreInfo for
                // STORE_LIST.
                ArrayList<StoreInfo> tmp = (ArrayList<StoreInfo>) response.getResultData();
                if (tmp != null && tmp.size() > 0)
                {
                    handleStoreMenu(tmp);
                }
                // The empty view is decided from mDatas, not from the response, so rows added
                // earlier keep it hidden.
                if (mDatas.size() == 0)
                {
                    mEmptyView.setVisibility(View.VISIBLE);
                } else
                {
                    mEmptyView.setVisibility(View.GONE);
                }
            }
        } else
        {
            show(response.getResultDesc());
        }
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response)
    {
        // The base class handles the failure itself; this only refreshes the empty view.
        super.onProcessFailResult(request, response);
        if (mDatas.size() == 0)
        {
            mEmptyView.setVisibility(View.VISIBLE);
        } else
        {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Each call appends to mDatas without clearing it, so a second response would add its stores
     * after the first.
     */
    private void handleStoreMenu(ArrayList<StoreInfo> tmp)
    {
        mMenuDatas = new ArrayList<MenuInfo>();
        for (StoreInfo st : tmp)
        {
            MenuInfo menuInfo = new MenuInfo();
            menuInfo.name = st.storeName;
            // Every row shares the page's call type and route; only name and store id differ per
            // store.
            menuInfo.callUrl = mMenuCallUrl;
            menuInfo.url = mMenuUrl;
            menuInfo.data = st.storeId;
            menuInfo.iconResId = R.drawable.img_wlsq_icon;
            mMenuDatas.add(menuInfo);
        }
        mDatas.addAll(mMenuDatas);
        mAdapter.notifyDataSetChanged();
    }
}
