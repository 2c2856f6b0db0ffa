/*
 * Shows the details of a device or machine room and offers actions for it. The device arrives as a
 * DeviceInfo extra, or as a code that requestDeviceDetail fetches. Either way showFragment then
 * adds a room or device fragment and makes the content visible; a failed fetch shows the empty
 * view instead. mDeviceInfo is shared by every click handler, and most of them act only once it
 * holds a non-empty code. initViews must run before initEvents, because initEvents attaches a
 * listener to the adapter that initViews creates.
 */
package com.jallatro.order.module.device.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.net.ResponseListener;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.net.simple.RequestBuilder;
import com.framework.router.facade.annotation.Route;
import com.google.gson.Gson;
import com.jallatro.base.base.BaseFragment;
import com.jallatro.base.base.BaseFragmentActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.order.R;
import com.jallatro.order.module.device.action.DeviceSetting;
import com.jallatro.order.module.device.adapter.DeviceOperateAdapter;
import com.jallatro.order.module.device.fragment.ScanDeviceDetailFragment;
import com.jallatro.order.module.device.fragment.ScanRoomDetailFragment;
import com.jallatro.order.module.device.logic.DeviceProcessor;
import com.jallatro.order.module.device.model.DeviceInfo;
import com.jallatro.order.module.device.model.DeviceOperateInfo;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.logic.OrderProcessorV2;
import com.jallatro.order.module.order.model.ServiceTemplateInfoV2;
import com.jallatro.order.module.order.util.OrderOperUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：设备或机房详情页面
 */
@Route(name = "设备或机房详情页面", path = "/order/device/activity/device_or_room_detail")
public class DeviceOrRoomDetailActivity extends BaseFragmentActivity {

    private Button mBackBtn;
    private View mEmptyView;
    private LinearLayout mContentLl;
    public Button mBaoZhangBtn;
    public Button mChaoBiaoBtn;
    public View mMiddleLine;
    /**
     * Built over mOperateDatas, so the grid shows whatever that list holds.
     */
    public DeviceOperateAdapter mGridAdapter;
    /**
     * Item clicks look up entries in this list by adapter position, so it must stay the same list
     * the adapter was built with.
     */
    public List<DeviceOperateInfo> mOperateDatas = new ArrayList<>();
    /**
     * Null until initDatas reads it from the extras or requestDeviceDetail receives it; the click
     * guards check it before using code.
     */
    private DeviceInfo mDeviceInfo;

    @Override
    protected int bindLayoutId() {
        return R.layout.device_or_room_detail_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The title starts as device_info; showFragment changes it to device_room_info when the
        // item is a room.
        TextView titleTv = (TextView) findViewById(R.id.title);
        mBackBtn = (Button) findViewById(R.id.LButton);
        mEmptyView = findViewById(R.id.empty_view);
        mContentLl = (LinearLayout) findViewById(R.id.content_ll);

        RecyclerView gridView = (RecyclerView) findViewById(R.id.grid_view);
        mBaoZhangBtn = (Button) findViewById(R.id.bao_zhang_btn);
        mChaoBiaoBtn = (Button) findViewById(R.id.chao_biao_btn);
        mMiddleLine = (View) findViewById(R.id.middle_line);
        titleTv.setText(R.string.device_info);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridView.setLayoutManager(gridLayoutManager);
        mGridAdapter = new DeviceOperateAdapter(mOperateDatas);
        gridView.setAdapter(mGridAdapter);
        // Hidden until showFragment succeeds, so a page that never loads shows no half-filled
        // content.
        mContentLl.setVisibility(View.GONE);
        // Only creates the dialog; showLoadingDialog displays it later and every network callback
        // dismisses it.
        createLoadingDialog(true, R.string.loading);
    }

    @Override
    protected void initEvents() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBaoZhangBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when a device with a code is loaded and isDoubleRequest reports no
                // repeated tap.
                if (mDeviceInfo != null && !TextUtils.isEmpty(mDeviceInfo.code) && !isDoubleRequest()) {
                    HashMap<String, String> requestData = new HashMap<>();
                    requestData.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
                    // The organization comes from the stored user info, and the template id is a
                    // fixed value sent as-is.
                    requestData.put("templateDifId", "571");
                    showLoadingDialog();
                    RequestBuilder.factory(this)
                            .processor(OrderProcessorV2.class)
                            .action(OrderRequestSetting.QUERY_DEVICE_REPORT_TEMPLATE)
                            .data(new Gson().toJson(requestData))
                            .listener(new ResponseListener() {
                                @Override
                                public void onProcessSuccessResult(IRequest request, IResponse response) {
                                    dismissLoadingDialog();
                                    // A non-zero result code shows the server's description. A
                                    // zero code with null data falls through to the generic
                                    // template failure message.
                                    if (response.getResultCode() != 0)
                                        show(response.getResultDesc());
                                    else if (response.getResultData() != null) {
                                        ServiceTemplateInfoV2 serviceTemplateInfo = (ServiceTemplateInfoV2) response.getResultData();
                                        Bundle data = new Bundle();
                                        data.putParcelable("service_info", serviceTemplateInfo);
                                        // The order screen receives the fetched template, the
                                        // business type and the whole device as other_extra.
                                        data.putInt("busi_type", 4);
                                        data.putSerializable("other_extra", mDeviceInfo);
                                        OrderOperUtil.jumpIntoCreateOrderActivity(DeviceOrRoomDetailActivity.this, serviceTemplateInfo, data, 0);
                                    }else
                                        show("获取模板失败");
                                }

                                @Override
                                public void onProcessFailResult(IRequest request, IResponse response) {
                                    // On failure nothing navigates; the dialog closes and the
                                    // message is shown.
                                    dismissLoadingDialog();
                                    show(response.getResultDesc());
                                }
                            }).startNet();
                }
            }
        });
        mChaoBiaoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the network and opens DeviceModelActivity with the device code and the
                // from_device_info marker.
                if (mDeviceInfo != null && !TextUtils.isEmpty(mDeviceInfo.code) && !isDoubleRequest()) {
                    Bundle data = new Bundle();
                    data.putString("extra_data1", mDeviceInfo.code);
                    data.putString("extra_data2", "from_device_info");
                    startActivity(DeviceModelActivity.class, data);
                }
            }
        });
        mGridAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The item's id, not its position, picks the action, so reordering the list does
                // not change what each tile does.
                DeviceOperateInfo deviceOperateInfo = mOperateDatas.get(position);
                // Id 0 opens DeviceModelActivity and passes a room-ledger or device-ledger marker
                // depending on the type code.
                if (deviceOperateInfo.id == 0) {
                    if (mDeviceInfo != null && !TextUtils.isEmpty(mDeviceInfo.code) && !isDoubleRequest()) {
                        Bundle data = new Bundle();
                        data.putString("extra_data1", mDeviceInfo.code);
                        // type code "5000" marks a machine room
                        if (TextUtils.equals(mDeviceInfo.equipmentTypeCode, "5000"))
                            data.putString("extra_data2", "from_room_ledger");
                        else
                            data.putString("extra_data2", "from_device_ledger");
                        startActivity(DeviceModelActivity.class, data);
                    }
                }else if (deviceOperateInfo.id == 1) {
                    // Ids 1, 2 and 3 all open PatrolRecordListActivity with the same code and
                    // differ only in the DeviceInfoType value passed as extra_data2.
                    if (mDeviceInfo != null && !TextUtils.isEmpty(mDeviceInfo.code) && !isDoubleRequest()) {
                        Bundle data = new Bundle();
                        data.putString("extra_data1", mDeviceInfo.code);
                        data.putString("extra_data2", DeviceProcessor.DeviceInfoType.XUNJIAN.getValue());
                        startActivity(PatrolRecordListActivity.class, data);
                    }
                }else if (deviceOperateInfo.id == 2) {
                    if (mDeviceInfo != null && !TextUtils.isEmpty(mDeviceInfo.code) && !isDoubleRequest()) {
                        Bundle data = new Bundle();
                        data.putString("extra_data1", mDeviceInfo.code);
                        data.putString("extra_data2", DeviceProcessor.DeviceInfoType.BAOYANG.getValue());
                        startActivity(PatrolRecordListActivity.class, data);
                    }
                }else if (deviceOperateInfo.id == 3) {
                    if (mDeviceInfo != null && !TextUtils.isEmpty(mDeviceInfo.code) && !isDoubleRequest()) {
                        Bundle data = new Bundle();
                        data.putString("extra_data1", mDeviceInfo.code);
                        data.putString("extra_data2", DeviceProcessor.DeviceInfoType.CHAOBIAO.getValue());
                        startActivity(PatrolRecordListActivity.class, data);
                    }
                }else if (deviceOperateInfo.id == 4) {
                    // Id 4 opens ReportRecordListActivity with only the device code.
                    if (mDeviceInfo != null && !TextUtils.isEmpty(mDeviceInfo.code) && !isDoubleRequest()) {
                        Bundle data = new Bundle();
                        data.putString("extra_data1", mDeviceInfo.code);
                        startActivity(ReportRecordListActivity.class, data);
                    }
                }else if (deviceOperateInfo.id == 5) {
                    // Id 5 passes equipmentInstId instead of code and goes through
                    // RoomDeviceListActivity's static start helper. Ids outside 0 to 5 do nothing.
                    RoomDeviceListActivity.start(DeviceOrRoomDetailActivity.this, mDeviceInfo.equipmentInstId);
                }
            }
        });
    }

    @Override
    protected void initDatas() {
        Bundle bundle = getIntent().getExtras();
        // With no extras there is nothing to load, so the page closes at once.
        if(bundle == null) {
            finish();
            return;
        }

        // The keys are checked in order. A DeviceInfo under extra_data1 is shown directly;
        // otherwise extra_data2, then result_data, supplies a code that is fetched. If none of the
        // keys is present, nothing loads and the content stays hidden.
        if (bundle.containsKey("extra_data1")){
            mDeviceInfo = (DeviceInfo) bundle.get("extra_data1");
            // A null DeviceInfo under extra_data1 leaves the page blank, with neither content nor
            // empty view shown.
            if (mDeviceInfo != null)
                showFragment(mDeviceInfo);
        }else if (bundle.containsKey("extra_data2")){
            String equipmentInstCode = bundle.getString("extra_data2");
            requestDeviceDetail(equipmentInstCode);
        }else if (bundle.containsKey("result_data")){
            String equipmentInstCode = bundle.getString("result_data");
            requestDeviceDetail(equipmentInstCode);
        }
    }

    /**
     * Left empty because this activity's own requests pass inline listeners.
     */
    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
    }

    /**
     * Sends the request code getEquipmentInfo, the user's organization and the given code as one
     * JSON object. It replaces mDeviceInfo only on success.
     */
    private void requestDeviceDetail(String equipmentInstCode) {
        showLoadingDialog();
        Map<String, String> data = new HashMap<>();
        data.put("code", "getEquipmentInfo");
        data.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
        data.put("equipmentInstCode", equipmentInstCode);

        RequestBuilder.factory(this).processor(DeviceProcessor.class).action(DeviceSetting.DEVICE_DETAIL).data(new Gson().toJson(data)).listener(new ResponseListener() {
            @Override
            public void onProcessSuccessResult(IRequest request, IResponse response) {
                dismissLoadingDialog();
                // Success needs both a zero result code and non-null data. Anything else shows the
                // message and swaps to the empty view, just like a network failure.
                if (response.getResultCode() == 0 && response.getResultData() != null) {
                    mDeviceInfo = (DeviceInfo) response.getResultData();
                    showFragment(mDeviceInfo);
                } else {
                    show(response.getResultDesc());
                    mEmptyView.setVisibility(View.VISIBLE);
                    mContentLl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onProcessFailResult(IRequest request, IResponse response) {
                dismissLoadingDialog();
                show(response.getResultDesc());
                mEmptyView.setVisibility(View.VISIBLE);
                mContentLl.setVisibility(View.GONE);
            }
        }).startNet();
    }

    /**
     * Makes the content visible and chooses a fragment with the same 5000 type-code test as the
     * grid click. Only the room branch changes the title.
     */
    private void showFragment(DeviceInfo deviceInfo) {
        mContentLl.setVisibility(View.VISIBLE);
        BaseFragment fragment;
        if (TextUtils.equals(deviceInfo.equipmentTypeCode, "5000")) {
            fragment = ScanRoomDetailFragment.newInstance(deviceInfo);
            TextView titleTv = (TextView) findViewById(R.id.title);
            titleTv.setText(R.string.device_room_info);
        } else {
            fragment = ScanDeviceDetailFragment.newInstance(deviceInfo);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Uses add rather than replace, so a second call would put another fragment into
        // container_fl on top of the first.
        ft.add(R.id.container_fl, fragment);
        ft.commit();
    }
}
