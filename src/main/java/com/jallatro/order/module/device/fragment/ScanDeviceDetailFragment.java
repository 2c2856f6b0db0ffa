/*
 * Shows the details of a scanned device, passed in as a serialized DeviceInfo, and while loading
 * them also configures the hosting DeviceOrRoomDetailActivity. It must be created through
 * newInstance, because initDatas reads the deviceInfo argument. It must be hosted by
 * DeviceOrRoomDetailActivity, because initDatas changes that activity's operation list, grid
 * adapter and buttons directly. initDatas fills the text fields, adds the operations this device
 * supports to the shared list, refreshes the grid and sets which action buttons are visible.
 */
package com.jallatro.order.module.device.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseFragment;
import com.jallatro.order.R;
import com.jallatro.order.module.device.model.DeviceInfo;
import com.jallatro.order.module.device.model.DeviceOperateInfo;
import com.jallatro.order.module.device.ui.DeviceOrRoomDetailActivity;

import java.util.List;

public class ScanDeviceDetailFragment extends BaseFragment {

    private TextView mDeviceName, mDeviceCode, mDeviceCommunity, mDeviceAddr, mDeviceBrand;
    private TextView mDevicePrice, mDeviceSupplier, mDeviceModelId, mDeviceRemark;

    public static ScanDeviceDetailFragment newInstance(DeviceInfo deviceInfo) {
        Bundle args = new Bundle();
        args.putSerializable("deviceInfo", deviceInfo);
        ScanDeviceDetailFragment fragment = new ScanDeviceDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.device_detail_fragment;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mDeviceName = findViewById(R.id.device_name);
        mDeviceCode = findViewById(R.id.device_code);
        mDeviceCommunity = findViewById(R.id.device_community);
        mDeviceAddr = findViewById(R.id.device_addr);
        mDeviceBrand = findViewById(R.id.device_brand);
        mDevicePrice = findViewById(R.id.device_price);
        mDeviceSupplier = findViewById(R.id.device_supplier);
        mDeviceModelId = findViewById(R.id.device_model_id);
        mDeviceRemark = findViewById(R.id.device_remark);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initDatas() {
        // The cast throws a ClassCastException if the fragment is attached to any other activity.
        DeviceOrRoomDetailActivity activity = (DeviceOrRoomDetailActivity) getActivity();
        List<DeviceOperateInfo> operateDatas = activity.mOperateDatas;
        DeviceInfo deviceInfo = (DeviceInfo) getArguments().getSerializable("deviceInfo");
        setText(mDeviceName, deviceInfo.name);
        setText(mDeviceCode, deviceInfo.code);
        setText(mDeviceCommunity, deviceInfo.organName);
        setText(mDeviceAddr, deviceInfo.address);
        setText(mDeviceBrand, deviceInfo.brandName);
        // An empty price becomes "", which setText then turns into the placeholder, so the
        // currency sign never appears on its own.
        setText(mDevicePrice, TextUtils.isEmpty(deviceInfo.price) ? "" : "¥" + deviceInfo.price);
        setText(mDeviceSupplier, deviceInfo.supplierName);
        setText(mDeviceModelId, deviceInfo.modelId);
        setText(mDeviceRemark, deviceInfo.remark);
        //设备操作数据
        DeviceOperateInfo operateInfoOne = new DeviceOperateInfo(R.drawable.icon_sb_shebeitaizhang
                , findString(R.string.device_ledger), 0);
        // Inserted at index 0 so the ledger leads the grid even if the list already holds entries.
        // The rest are appended in the order patrol, device_baoyang_record, report,
        // device_chaobiao_record, which carry type numbers 1, 2, 4, 3. For example, dtType1000 of
        // 0 with dtType2000 and dtType3000 nonzero, on an empty list, gives ledger, baoyang,
        // report, chaobiao.
        operateDatas.add(0, operateInfoOne);//一定有
        if (deviceInfo.dtType1000 != 0) {
            DeviceOperateInfo info = new DeviceOperateInfo(R.drawable.icon_sb_xunjianjilu
                    , findString(R.string.device_patrol_record), 1);
            operateDatas.add(info);
        }

        if (deviceInfo.dtType2000 != 0) {
            DeviceOperateInfo info = new DeviceOperateInfo(R.drawable.icon_sb_baoyangjilu
                    , findString(R.string.device_baoyang_record), 2);
            operateDatas.add(info);

        }

        DeviceOperateInfo reportOperateInfo = new DeviceOperateInfo(R.drawable.icon_sb_baozhangjilu
                , findString(R.string.device_report_record), 4);
        operateDatas.add(reportOperateInfo);//一定有

        if (deviceInfo.dtType3000 != 0) {
            DeviceOperateInfo info = new DeviceOperateInfo(R.drawable.icon_sb_chaobiaojilu
                    , findString(R.string.device_chaobiao_record), 3);
            operateDatas.add(info);
        }

        // Needed because the list was changed in place; the grid shows the new entries only once
        // it is notified.
        activity.mGridAdapter.notifyDataSetChanged();
        // With an empty innerEquipmentId, mChaoBiaoBtn and the middle line keep whatever
        // visibility the activity gave them. Otherwise they show only for the values "1000",
        // "2000" or "3000".
        if (!TextUtils.isEmpty(deviceInfo.innerEquipmentId)) {
            if ("1000".equals(deviceInfo.innerEquipmentId) || "2000".equals(deviceInfo.innerEquipmentId)
                    || "3000".equals(deviceInfo.innerEquipmentId)) {
                activity.mChaoBiaoBtn.setVisibility(View.VISIBLE);
                activity.mMiddleLine.setVisibility(View.VISIBLE);
            } else {
                activity.mChaoBiaoBtn.setVisibility(View.GONE);
                activity.mMiddleLine.setVisibility(View.GONE);
            }
        }
        activity.mBaoZhangBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void visibleToRefreshData() {

    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }

    private void setText(TextView tv, String text) {
        // Null or empty values show the placeholder "无" so that no field is left blank.
        if (TextUtils.isEmpty(text)) {
            tv.setText("无");
        } else {
            tv.setText(text);
        }
    }
}
