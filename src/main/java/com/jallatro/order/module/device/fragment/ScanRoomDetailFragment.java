/*
 * Shows a scanned room's details from a serialized DeviceInfo argument and sets up the hosting
 * DeviceOrRoomDetailActivity, using a room-specific set of operations. It must be created through
 * newInstance and hosted by DeviceOrRoomDetailActivity, because initDatas reads the argument and
 * changes that activity's operation list, grid adapter and buttons directly. The report button is
 * always shown at the end of loading.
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

public class ScanRoomDetailFragment extends BaseFragment {

    private TextView mRoomNameTv, mRoomTypeTv, mRoomCodeTv, mRoomCommunityTv;
    private TextView mRoomAddrTv, mCreateTimeTv, mSignTv, mRemarkTv;

    public static ScanRoomDetailFragment newInstance(DeviceInfo deviceInfo) {
        Bundle args = new Bundle();
        args.putSerializable("deviceInfo", deviceInfo);
        ScanRoomDetailFragment fragment = new ScanRoomDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.device_room_detail_fragment;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mRoomNameTv = findViewById(R.id.room_name_tv);
        mRoomTypeTv = findViewById(R.id.room_type_tv);
        mRoomCodeTv = findViewById(R.id.room_code_tv);
        mRoomCommunityTv = findViewById(R.id.room_community_tv);
        mRoomAddrTv = findViewById(R.id.room_addr_tv);
        mCreateTimeTv = findViewById(R.id.create_time_tv);
        mSignTv = findViewById(R.id.sign_tv);
        mRemarkTv = findViewById(R.id.remark_tv);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initDatas() {
        DeviceOrRoomDetailActivity activity = (DeviceOrRoomDetailActivity) getActivity();
        List<DeviceOperateInfo> operateDatas = activity.mOperateDatas;
        DeviceInfo deviceInfo = (DeviceInfo) getArguments().getSerializable("deviceInfo");
        setText(mRoomNameTv, deviceInfo.name);
        setText(mRoomTypeTv, deviceInfo.roomTypeName);
        setText(mRoomCodeTv, deviceInfo.code);
        setText(mRoomCommunityTv, deviceInfo.organName);
        setText(mRoomAddrTv, deviceInfo.address);
        setText(mCreateTimeTv, deviceInfo.crtTime);
        // getCheckType on DeviceInfo supplies the text for this field; an empty result shows the
        // placeholder.
        setText(mSignTv, deviceInfo.getCheckType());
        setText(mRemarkTv, deviceInfo.remark);
        //设备操作数据
        DeviceOperateInfo operateInfoOne = new DeviceOperateInfo(R.drawable.icon_sb_shebeitaizhang
                , findString(R.string.device_room_ledger), 0);
        // Appended rather than inserted at index 0, so the ledger leads the grid only when the
        // list starts empty. A room always gets the ledger, device info (type 5) and report (type
        // 4) entries. Patrol and device_baoyang_record entries follow when dtType1000 or
        // dtType2000 is nonzero, and dtType3000 is not consulted. For example, dtType1000 of 1 and
        // dtType2000 of 0 on an empty list gives ledger, info, report, patrol.
        operateDatas.add(operateInfoOne);
        DeviceOperateInfo operateInfo = new DeviceOperateInfo(R.drawable.icon_sb_shebeixinxi
                , findString(R.string.device_info), 5);
        operateDatas.add(operateInfo);
        DeviceOperateInfo reportOperateInfo = new DeviceOperateInfo(R.drawable.icon_sb_baozhangjilu
                , findString(R.string.device_report_record), 4);
        operateDatas.add(reportOperateInfo);//一定有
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
        // Refreshes the grid after the in-place list changes so that the new entries appear.
        activity.mGridAdapter.notifyDataSetChanged();
        activity.mBaoZhangBtn.setVisibility(View.VISIBLE);
        // Hidden unconditionally, unlike the device screen, which checks innerEquipmentId, so a
        // room never shows mChaoBiaoBtn or the middle line.
        activity.mChaoBiaoBtn.setVisibility(View.GONE);
        activity.mMiddleLine.setVisibility(View.GONE);
    }

    @Override
    protected void visibleToRefreshData() {

    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }

    private void setText(TextView tv, String text) {
        // Null or empty values show the placeholder "无" instead of a blank field.
        if (TextUtils.isEmpty(text)) {
            tv.setText("无");
        } else {
            tv.setText(text);
        }
    }
}
