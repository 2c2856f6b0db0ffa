/*
 * Shows a paged, pull-to-refresh list of the devices tied to the equipment instance id passed in
 * the launching Intent, loaded from the server through DeviceProcessor. The base activity's hooks
 * set up views, then listeners, then initDatas sends the first request. A pull-down resets mPageNo
 * to 1 and reloads, and a pull-up asks for the current mPageNo. Each non-empty page that arrives
 * is merged into mDatas, the list shared with the adapter, and the page counter advances.
 * setShowContentView then ends the refresh states and switches between the list and the empty
 * view.
 */
package com.jallatro.order.module.device.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.net.ResponseListener;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.net.simple.RequestBuilder;
import com.framework.view.refresh.PullToRefreshBase;
import com.framework.view.refresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.order.R;
import com.jallatro.order.module.device.action.DeviceSetting;
import com.jallatro.order.module.device.adapter.RoomDeviceAdapter;
import com.jallatro.order.module.device.logic.DeviceProcessor;
import com.jallatro.order.module.device.model.RoomDeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description：选择设备列表
 */
public class RoomDeviceListActivity extends BaseActivity{
    private Button mBackBtn;

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private View mEmptyView;
    private RoomDeviceAdapter mAdapter;
    /**
     * This is the same list instance handed to RoomDeviceAdapter, so it is changed in place with
     * clear and addAll, followed by notifyDataSetChanged, and never reassigned.
     */
    private List<RoomDeviceInfo.Resultinfo> mDatas = new ArrayList<>();
    /**
     * The next page number to request. It advances only after a page returns at least one item, so
     * an empty page leaves it unchanged and the next pull-up asks for the same page again.
     */
    private int mPageNo = 1;

    /**
     * Stores the id under "equipmentInstId", which requestData reads back from getIntent on every
     * request.
     */
    public static void start(Context context, String equipmentInstId){
        Intent intent = new Intent(context, RoomDeviceListActivity.class);
        intent.putExtra("equipmentInstId",equipmentInstId);
        context.startActivity(intent);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.room_device_list_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TextView titleTv = (TextView) findViewById(R.id.title);
        mBackBtn = (Button) findViewById(R.id.LButton);
        mEmptyView = findViewById(R.id.normal_empty);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
        // The adapter and the item click listener attach to the inner ListView returned here, not
        // to the pull-to-refresh wrapper.
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setDivider(null);
        mAdapter = new RoomDeviceAdapter(this,mDatas);
        mListView.setAdapter(mAdapter);

        titleTv.setText(R.string.device_info);

        // The dialog is created once here; each requestData call shows it and setShowContentView
        // dismisses it.
        createLoadingDialog(true, R.string.loading);
    }

    @Override
    protected void initEvents() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(RoomDeviceListActivity.this,DeviceOrRoomDetailActivity.class);
                // The click position is used directly as the index into mDatas, so rows and list
                // entries line up one to one.
                intent.putExtra("extra_data2",mDatas.get(i).equipmentInstCode);
                startActivity(intent);
            }
        });

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 makes the success handler clear the old rows before adding the
                // reply.
                mPageNo = 1;
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // mPageNo already points past the last loaded page, so this fetches the next one.
                requestData();
            }
        });
    }

    @Override
    protected void initDatas() {
        // The first load sends pageNo 1; clearing the list then is harmless, as it is empty at that point.
        requestData();
    }

    private void requestData(){
        String equipmentInstId = getIntent().getStringExtra("equipmentInstId");

        Map<String, String> param = new HashMap<>();
        param.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
        param.put("equipmentInstId",equipmentInstId);
        // The "code" entry names the server query, and the whole map is sent as a JSON string
        // built by Gson.
        param.put("code","queryEquipmentInstByMachineId");
        param.put("pageNo", Integer.toString(mPageNo));
        showLoadingDialog();
        RequestBuilder.factory(this)
                .processor(DeviceProcessor.class)
                .action(DeviceSetting.ROOM_DEVICE_LIST)
                .data(new Gson().toJson(param))
                .listener(new ResponseListener() {
                    @Override
                    public void onProcessSuccessResult(IRequest request, IResponse response) {
                        // Only result code 0 with non-null data is used; any other reply leaves
                        // mDatas unchanged and still reaches setShowContentView.
                        if (response.getResultCode() == 0 && response.getResultData() != null) {
                            RoomDeviceInfo roomDeviceInfo = (RoomDeviceInfo) response.getResultData();
                            List<RoomDeviceInfo.Resultinfo> result = roomDeviceInfo.result;
                            if (result != null && result.size() > 0) {
                                // Example: after pages 1 and 2 have loaded, mPageNo is 3; a
                                // pull-down sets it to 1, so that reply replaces all rows and
                                // mPageNo becomes 2.
                                if (mPageNo == 1) {
                                    mDatas.clear();
                                }
                                mDatas.addAll(result);
                                mAdapter.notifyDataSetChanged();
                                mPageNo++;
                            }
                        }
                        // Runs whether or not rows were added, so the loading dialog and both
                        // refresh indicators are always stopped.
                        setShowContentView();
                    }

                    @Override
                    public void onProcessFailResult(IRequest request, IResponse response) {
                        setShowContentView();
                        // On failure, the server's result description is shown to the user after
                        // the view state is reset.
                        show(response.getResultDesc());
                    }
                }).startNet();

    }

    /**
     * Left empty because this screen's responses go to the anonymous listener set in requestData.
     */
    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
    }

    private void setShowContentView() {
        dismissLoadingDialog();
        mPullToRefreshListView.onPullUpRefreshComplete();
        mPullToRefreshListView.onPullDownRefreshComplete();
        // With no rows, both pull gestures are turned off, and only those gestures or initDatas
        // call requestData here, so an empty result stays on the empty view.
        if (mDatas.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mPullToRefreshListView.setPullRefreshEnabled(false);
            mPullToRefreshListView.setPullLoadEnabled(false);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mPullToRefreshListView.setPullRefreshEnabled(true);
            mPullToRefreshListView.setPullLoadEnabled(true);
        }
    }
}
