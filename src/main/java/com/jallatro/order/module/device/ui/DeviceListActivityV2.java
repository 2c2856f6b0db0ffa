/*
 * Shows the devices of one inspection plan detail as a filterable list, lets the user sign in at a
 * device by iBeacon, QR code, NFC or directly, and opens each device's detail screen. The list is
 * only filled by the local DEVICE_LIST_DB action: online, initDatas opens the upload screen first,
 * and its result can start a network DEVICE_LIST fetch whose success or failure both lead to the
 * local query. The fields mTopFilterType and mStatusFilterType are shared state sent with every
 * local query, and onProcessSuccessResult dispatches each finished action by its id to refresh
 * counters, open a device screen or query again. Failed network deletes and sign-ins are handed to
 * UploadProcessor as local actions, and the back key can be held back while the upload table still
 * has records for the order.
 */
package com.jallatro.order.module.device.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.divider.HorizontalDividerItemDecoration;
import com.framework.lib.adapter.recycler.listener.OnItemClickListener;
import com.framework.lib.log.Logger;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.popup.listener.OnDismissListener;
import com.framework.lib.util.NetworkUtils;
import com.framework.router.launcher.ARouter;
import com.framework.view.dialog.listener.OnDailogListener;
import com.framework.view.dialog.listener.OnListSingleChooseListener;
import com.framework.view.dialog.listener.OnSimpleDailogListener;
import com.jallatro.base.base.BaseDeviceControlActivity;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.base.thridparty.ble.model.IBeaconInfo;
import com.jallatro.base.view.dialog.JallatroAlertDialog;
import com.jallatro.order.R;
import com.jallatro.order.module.device.action.DeviceSetting;
import com.jallatro.order.module.device.adapter.DeviceAdapter;
import com.jallatro.order.module.device.logic.DeviceProcessor;
import com.jallatro.order.module.device.model.DeviceInfo;
import com.jallatro.order.module.device.view.DeviceInspectionMoreWindow;
import com.jallatro.order.module.device.view.DeviceRoomListWindow;
import com.jallatro.order.module.order.action.UploadRequestSetting;
import com.jallatro.order.module.order.logic.UploadProcessor;
import com.jallatro.order.module.order.provider.UploadDbAdapter;
import com.jallatro.order.module.order.ui.UploadDataActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the plain click listener for the header, tabs, counters and sign-in buttons, and the
 * adapter's child click listener for the sign and delete buttons inside each row; the iBeacon, NFC
 * and QR callbacks of the base activity are overridden below.
 */
public class DeviceListActivityV2 extends BaseDeviceControlActivity implements View.OnClickListener,
        BaseQuickAdapter.OnItemChildClickListener
{
    /**
     * Request code for the batch upload screen opened from the menu window; onActivityResult
     * fetches from the network again on a go-on result with flag 0 or 1.
     */
    public static final int BATCH_UPLOAD_DATA = 39319;

    /**
     * Request code for the device detail screen; any RESULT_OK return from it re-reads the list
     * from the local store.
     */
    public static final int DEAL_DEVICE_MODEl = 39320;

    private String mOrderId;

    private String mPlanDetailId;

    /**
     * Read from extra_data3; the menu button, the counter row and the quick sign-in button are
     * only made visible when it is true, counter taps are ignored when it is false, and the
     * adapter is told the value in initDatas.
     */
    private boolean mCanDeal;

    /**
     * Taken from the first row's batchFlag of a non-empty local result and never set back to false
     * afterwards; it is passed to DeviceInspectionMoreWindow each time the menu opens.
     */
    private boolean mHasBatchBtn;

    private View mAllDeviceTabLine;

    private TextView mAllDeviceTabTv;

    private View mRoomDeviceTabLine;

    private TextView mRoomDeviceTabTv;

    private LinearLayout mFilterLl;

    /**
     * The five counter views double as status filters: each shows a count over a title built by
     * getBottomButtonTx and, when tapped, sets mStatusFilterType through updateBottomButtonColor.
     */
    private TextView mTotalNumsTv;

    private TextView mHasFinishedNumsTv;

    private TextView mNotFinishNumsTv;

    private TextView mHasCheckedNumTv;
    private TextView mNotCheckNumTv;

    private RecyclerView mDeviceRv;

    /**
     * The single quick sign-in button; its tag holds the quickCheckType from the last local result
     * and chooses what a tap does in onClick.
     */
    private RelativeLayout mSigninLayout;

    /**
     * Expanded layout with separate QR and NFC buttons, shown instead of mSigninLayout when the
     * quick check type is 0.
     */
    private LinearLayout mSigninExtendLayout;

    /**
     * Rows handed to the adapter and searched by isCanSignForSearch; each local result clears and
     * refills this same list in place and then notifies the adapter.
     */
    private ArrayList<DeviceInfo> mDeviceDatas;

    private DeviceAdapter mDeviceAdapter;

    private int mStatusFilterType = 0;//0:全部；1：已完成;2：未完成；3:已巡检；4：未巡检

    /**
     * Sent as the type key of every local query; choosing a room in the room window replaces it
     * with that room's id.
     */
    private String mTopFilterType = "0"; //0:全部；-1：已录入；其它房屋id

    /**
     * Row whose sign button was tapped; while it is non-null every scan callback checks only this
     * row, and it is cleared only after a successful sign-in response, online or stored.
     */
    private DeviceInfo mSelectedDevice;

    /**
     * 菜单按钮
     */
    private Button mRButton;

    /**
     * With null extras all three fields stay unset, so initDatas returns without loading anything;
     * otherwise the plan detail id is also written to CommonPreferences.
     */
    @Override
    protected void initBundles(Bundle extras)
    {
        if(extras != null)
        {
            mOrderId = extras.getString("extra_data1");
            mPlanDetailId = extras.getString("extra_data2");
            mCanDeal = extras.getBoolean("extra_data3");

            CommonPreferences.getInstance().setPlanDetailId(mPlanDetailId);
        }
    }

    @Override
    protected int bindLayoutId()
    {
        return R.layout.device_list_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        ((TextView) findViewById(R.id.title)).setText(R.string.device_patrol_list_title);
        mRButton = (Button) findViewById(R.id.RButton);
        // The menu button is shown only to users who can deal with devices.
        if(mCanDeal)
        {
            Drawable drawable = findDrawableWithSet(R.drawable.btn_nav_add_nor);
            mRButton.setCompoundDrawables(null, null, drawable, null);
            mRButton.setVisibility(View.VISIBLE);
        }

        mAllDeviceTabTv = (TextView) findViewById(R.id.all_device_tv);
        mAllDeviceTabLine = findViewById(R.id.all_device_line);
        mRoomDeviceTabTv = (TextView) findViewById(R.id.room_device_tv);
        // The room tab's tag tracks its state: 0 means not selected, and 1 means selected, where
        // the next tap opens the room list window.
        mRoomDeviceTabTv.setTag(0);
        // Shows a room count of 0 until a local result supplies roomNums.
        mRoomDeviceTabTv.setText(String.format(findString(R.string.device_tab_title2), 0));
        mRoomDeviceTabLine = findViewById(R.id.room_device_line);

        mFilterLl = (LinearLayout) findViewById(R.id.filter_ll);

        mTotalNumsTv = (TextView) findViewById(R.id.total_nums_tv);
        mHasFinishedNumsTv = (TextView) findViewById(R.id.has_finished_nums_tv);
        mNotFinishNumsTv = (TextView) findViewById(R.id.not_finish_nums_tv);
        mHasCheckedNumTv = (TextView) findViewById(R.id.has_checked_num_tv);
        mNotCheckNumTv = (TextView) findViewById(R.id.not_check_num_tv);

        mDeviceRv = (RecyclerView) findViewById(R.id.device_rv);

        mSigninLayout = (RelativeLayout) findViewById(R.id.signin_layout);
        mSigninExtendLayout = (LinearLayout) findViewById(R.id.signin_extend_layout);
        mDeviceDatas = new ArrayList<>();
        mDeviceAdapter = new DeviceAdapter(mDeviceDatas);
        mDeviceAdapter.bindToRecyclerView(mDeviceRv,
                new HorizontalDividerItemDecoration.Builder(this).colorResId(R.color.common_bg).sizeResId(R.dimen.x20)
                        .build());

        //底部留空
        Space space = new Space(this);
        space.setMinimumHeight(findDimension(R.dimen.x240));
        // The blank space is added as a footer, so it stays after the rows each time the list is
        // refilled.
        mDeviceAdapter.addFooterView(space);

        setNeedShowNfcSettingTip(true);
        setNeedShowNfcGuideTip(true, mDeviceRv);

        // Creates the loading dialog that the request methods show and the response branches
        // dismiss; isNeedUploadOfflineData recreates it with another message.
        createLoadingDialog(false, R.string.loading);
    }

    @Override
    protected void initEvents()
    {
        // The listener for signin_layout is not attached here; showQuickCheckButton attaches it
        // once a quick check type is known.
        findViewById(R.id.LButton).setOnClickListener(this);
        findViewById(R.id.close_extend).setOnClickListener(this);
        findViewById(R.id.quick_nfc).setOnClickListener(this);
        findViewById(R.id.quick_qrcode).setOnClickListener(this);

        mRButton.setOnClickListener(this);

        mAllDeviceTabTv.setOnClickListener(this);
        mRoomDeviceTabTv.setOnClickListener(this);

        // Plain row taps go through an item touch listener on the RecyclerView and are routed to
        // onListItemClick.
        mDeviceRv.addOnItemTouchListener(new OnItemClickListener()
        {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position)
            {
                onListItemClick(adapter, view, position);
            }
        });

        // Child clicks on a row's sign and delete buttons go to onItemChildClick.
        mDeviceAdapter.setOnItemChildClickListener(this);

        mTotalNumsTv.setOnClickListener(this);
        mHasFinishedNumsTv.setOnClickListener(this);
        mNotFinishNumsTv.setOnClickListener(this);
        mHasCheckedNumTv.setOnClickListener(this);
        mNotCheckNumTv.setOnClickListener(this);
    }

    @Override
    protected void initDatas()
    {
        // Without both ids nothing is loaded and the list stays empty.
        if(TextUtils.isEmpty(mOrderId) || TextUtils.isEmpty(mPlanDetailId)) return;

        mDeviceAdapter.canDeal(mCanDeal);

        showLoadingDialog();

        // Online, the upload screen is opened first for this order and the list is loaded later,
        // from onActivityResult, depending on what that screen returns; offline, the local query
        // runs at once. The loading dialog shown above stays up until a response branch dismisses
        // it.
        if(NetworkUtils.isAvailableInternet(this))
        {
            UploadDataActivity.goIntoUploadDataActivity(this, false, true, true, mOrderId, 4);
        }
        else
        {
            requestDeviceListDb();
        }
    }

    /**
     * Asks the server for every device of the plan detail in one page of up to 10000 rows. On
     * success onProcessSuccessResult does not read the response but runs requestDeviceListDb, and
     * on failure the local query runs as well.
     */
    private void requestDeviceList()
    {
        try
        {
            showLoadingDialog();
            JSONObject requestJson = new JSONObject();
            requestJson.put("code", "getEquipmentListsByPlanId");
            requestJson.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
            requestJson.put("planDetailId", mPlanDetailId);
            requestJson.put("pageNo", 1);
            requestJson.put("pageLength", 10000);

            HashMap<String, String> requestData = new HashMap<String, String>();
            // The JSON is sent as a string under the single key requestJson.
            requestData.put("requestJson", requestJson.toString());

            processNetAction(DeviceProcessor.getInstance(),DeviceSetting.DEVICE_LIST, requestData);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            dismissLoadingDialog();
        }
    }

    /**
     * Queries the local store with the current plan detail, status filter and top filter; the
     * result arrives in the DEVICE_LIST_DB branch, which dismisses the loading dialog, updates the
     * counters and refills the list. It shows no dialog itself, so callers that want one show it
     * first.
     */
    private void requestDeviceListDb()
    {
        HashMap<String, Object> requestData = new HashMap<>();
        requestData.put("planDetailId", mPlanDetailId);
        requestData.put("status", mStatusFilterType);
        requestData.put("type", mTopFilterType);

        processLocalAction(DeviceProcessor.getInstance(), DeviceSetting.DEVICE_LIST_DB, requestData);
    }

    /**
     * Sends the sign-in for one device; the instance id also travels as the request's other data,
     * so both the success branch and the offline fallback in onProcessFailResult know which device
     * screen to open.
     */
    private void requestStartSpot(String equipmentDtInstId)
    {
        try
        {
            setLoadingDialogCanelable(false);
            setLoadingDialogMessage(R.string.submiting);
            showLoadingDialog();

            JSONObject requestJson = new JSONObject();
            requestJson.put("code", "saveEquipmentSignInfo");
            requestJson.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
            requestJson.put("equipmentDtInstId", equipmentDtInstId);

            HashMap<String, String> requestData = new HashMap<String, String>();
            requestData.put("requestJson", requestJson.toString());

            processNetAction(DeviceProcessor.getInstance(),DeviceSetting.DEVICE_BEGIN, requestData, equipmentDtInstId);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            dismissLoadingDialog();
        }
    }

    /**
     * Deletes one device instance from the plan detail with no confirmation; a zero result code
     * re-queries the list, and a failure hands the same request data to UploadProcessor as
     * SAVE_DELETE_DEVICES_DATA.
     */
    private void requestDeleteDevice(String equipmentDtInstId)
    {
        try
        {
            setLoadingDialogCanelable(false);
            setLoadingDialogMessage(R.string.submiting);
            showLoadingDialog();

            JSONObject requestJsonData = new JSONObject();
            requestJsonData.put("code", "delEquipmentDtInstById");
            requestJsonData.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
            requestJsonData.put("planDetailId", mPlanDetailId);
            requestJsonData.put("equipmentDtInstId", equipmentDtInstId);

            HashMap<String, String> requestData = new HashMap<String, String>();
            requestData.put("requestJson", requestJsonData.toString());

            setLoadingDialogMessage(R.string.submiting);
            showLoadingDialog();
            processNetAction(DeviceProcessor.getInstance(), DeviceSetting.DEL_DEVICES, requestData);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            dismissLoadingDialog();
        }
    }

    /**
     * 批量提交
     */
    private void requestBatchSubmit()
    {
        // Unlike the other requests, the fields go flat into one JSON string instead of under a
        // requestJson key; a zero result code leads to a full network reload.
        HashMap<String, String > requestData = new HashMap<>();
        requestData.put("code", "saveEquipmentListsByPlanIdBatch");
        requestData.put("planDetailId", mPlanDetailId);
        requestData.put("organId", CommonPreferences.getInstance().getOrderCommunityId());

        setLoadingDialogMessage(R.string.submiting);
        showLoadingDialog();

        processNetAction(DeviceProcessor.getInstance(), DeviceSetting.BATCH_UPLOAD_FINISHED_TASK, new
                JSONObject(requestData).toString());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // NFC handling follows the activity lifecycle: resumed here and paused again in onPause.
        onResumeNfc(true);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        onPauseNfc();
    }

    @Override
    public void onClick(View v)
    {
        if(R.id.LButton == v.getId())
        {
            finish();
        }
        else if(R.id.RButton == v.getId())
        {
            // The menu window receives mHasBatchBtn from the last local result. Its quick order
            // entry opens the order template route with a new DeviceInfo carrying only the plan
            // detail id, plus the community id as organ_id.
            new DeviceInspectionMoreWindow(this, mHasBatchBtn).listener(new DeviceInspectionMoreWindow.OnClickListener()
            {
                @Override
                public void quickOrder()
                {
                    DeviceInfo info = new DeviceInfo();
                    info.planDetailId = mPlanDetailId;
                    ARouter.getInstance().build("/order/order/activity/order_template")
                            .withInt("busi_type", 41).withString("extra_menu_name", findString(R.string.order_input_title))
                            .withSerializable("other_extra", info)
                            .withString("organ_id", CommonPreferences.getInstance().getOrderCommunityId())
                            .navigation(DeviceListActivityV2.this);
                }

                @Override
                public void batchDevice()
                {
                    // A non-null tag on mRButton marks that a batch upload was started; unless
                    // onActivityResult clears it first, the next local result clears it and counts
                    // the devices that can be batch submitted.
                    mRButton.setTag(0);
                    UploadDataActivity.goIntoUploadDataActivity(DeviceListActivityV2.this, true, true, true, mOrderId,
                            4, BATCH_UPLOAD_DATA);
                }

            }).showWindow(mRButton);
        }
        else if(R.id.all_device_tv == v.getId())
        {
            // Tapping the All tab while it is already selected does nothing; otherwise the room
            // tab is reset to tag 0, so its next tap selects the entered-devices view again.
            if(!"0".equals(mTopFilterType))
            {
                mAllDeviceTabTv.setTextColor(findColor(R.color.theme));
                mRoomDeviceTabTv.setTextColor(findColor(R.color.gray1));
                mRoomDeviceTabTv.setCompoundDrawables(null, null, findDrawableWithSet(R.drawable
                        .icon_subnav_popup_black1), null);
                mRoomDeviceTabTv.setTag(0);
                mAllDeviceTabLine.setVisibility(View.VISIBLE);
                mRoomDeviceTabLine.setVisibility(View.INVISIBLE);
                mTopFilterType = "0";

                requestDeviceListDb();
            }
        }
        else if(R.id.room_device_tv == v.getId())
        {
            // Every tap on the room tab highlights it; what else happens depends on its tag.
            mAllDeviceTabLine.setVisibility(View.INVISIBLE);
            mRoomDeviceTabLine.setVisibility(View.VISIBLE);
            mAllDeviceTabTv.setTextColor(findColor(R.color.gray1));
            mRoomDeviceTabTv.setTextColor(findColor(R.color.theme));

            // Example: from All (tag 0) the first tap sets the filter to -1, the tag to 1, and
            // reloads; a second tap (tag 1) opens the room list window anchored at mid_line, and
            // picking a room puts its id into mTopFilterType and reloads.
            int tag = (int) mRoomDeviceTabTv.getTag();
            if(tag == 0)
            {
                mTopFilterType = "-1";
                mRoomDeviceTabTv.setCompoundDrawables(null, null, findDrawableWithSet(R.drawable
                        .icon_subnav_popup_g1), null);
                mRoomDeviceTabTv.setTag(1);
                requestDeviceListDb();
            }
            else if(1 == tag)
            {
                // The arrow icon changes while the room window is open and is restored on dismiss,
                // which also keeps the tag at 1, so the next tap reopens the window.
                mRoomDeviceTabTv.setCompoundDrawables(null, null, findDrawableWithSet(R.drawable
                        .icon_subnav_popup_g2), null);

                //打开房屋列表弹窗
                new DeviceRoomListWindow(this, mTopFilterType).listener(new OnListSingleChooseListener()
                {
                    @Override
                    public void chooseListItem(String item)
                    {
                        mTopFilterType = item;
                        requestDeviceListDb();
                    }
                }).onDismissListener(new OnDismissListener()
                {
                    @Override
                    public void onDismiss()
                    {
                        mRoomDeviceTabTv.setCompoundDrawables(null, null, findDrawableWithSet(R.drawable
                                .icon_subnav_popup_g1), null);
                        mRoomDeviceTabTv.setTag(1);
                    }
                }).showWindow(findViewById(R.id.mid_line));
            }
        }
        else if(R.id.signin_layout == v.getId())
        {
            //签到合并按钮显示
            int quickCheckType = (int) mSigninLayout.getTag();
            // Type 0 swaps the single button for the expanded QR and NFC buttons; types 1, 2 and 4
            // start that sign-in method directly, and any other tag value does nothing. The QR
            // calls pass a non-empty second argument, so startSign's empty check lets the scanner
            // start; showQuickCheckButton sets the tag before it attaches this listener.
            if(quickCheckType == 0)
            {
                mSigninExtendLayout.setVisibility(View.VISIBLE);
                mSigninLayout.setVisibility(View.GONE);
            }
            else if(quickCheckType == 1)
            {
                // 一键签到(iBeacon)
                startSign(1, null);
            }
            else if(quickCheckType == 2)
            {
                // 验证二维码
                startSign(2, "a");
            }
            else if(quickCheckType == 4)
            {
                // 验证NFC
                startSign(4, null);
            }
        }
        else if(R.id.quick_qrcode == v.getId())
        {
            // 验证二维码
            startSign(2, "a");
        }
        else if(R.id.quick_nfc == v.getId())
        {
            // 验证NFC
            startSign(4, null);
        }
        else if(R.id.close_extend == v.getId())
        {
            // Closing the expanded buttons brings back the single quick sign-in button.
            mSigninExtendLayout.setVisibility(View.GONE);
            mSigninLayout.setVisibility(View.VISIBLE);
        }
        else if(R.id.total_nums_tv == v.getId() ||
                R.id.has_finished_nums_tv == v.getId() ||
                R.id.not_finish_nums_tv == v.getId() ||
                R.id.has_checked_num_tv == v.getId() ||
                R.id.not_check_num_tv == v.getId())
        {
            // Any of the five counters changes the status filter through updateBottomButtonColor.
            updateBottomButtonColor(v);
        }
    }

    /**
     * 开始签到
     */
    private void startSign(int checkType, String mac)
    {
        //0:无,1:一键签到(iBeacon),2:扫二维码,3:特征码,4:NFC
        if(checkType == 1)
        {
            // Only the search starts here; the match happens later in searchIBeaconCallBack.
            startIBeacon();
        }
        else if(checkType == 2)
        {
            // For QR the second argument must be non-empty, or a message is shown instead of
            // opening the scanner; the iBeacon and NFC branches ignore it, and type 3 or any other
            // value does nothing.
            if(!TextUtils.isEmpty(mac))
            {
                startScanQrCode("equipment");
            }
            else
            {
                show("后台配置mac为空");
            }

        }
        else if(checkType == 4)
        {
            startSearchNfc();
        }
    }

    /**
     * 搜索iBeacon成功回调的方法
     *
     * @param device iBeacon设备信息
     */
    @Override
    protected void searchIBeaconCallBack(IBeaconInfo device)
    {
        // With a selected row only that row is checked; otherwise every listed device of type 1 is
        // searched for a match.
        if(mSelectedDevice != null)
        {
            isCanSignForSingle(device.mac, device.majorID, device.minorID);
        }
        else
        {
            isCanSignForSearch(1, device.mac, device.majorID, device.minorID);
        }
    }

    /**
     * 搜索NFC成功回调的方法
     */
    @Override
    protected void searchNfcCallBack(String result)
    {
        if(mSelectedDevice != null)
        {
            // NFC results carry only the tag value, so major and minor are passed as 0; the type 4
            // checks compare only the mac field.
            isCanSignForSingle(result, (short) 0, (short) 0);
        }
        else
        {
            isCanSignForSearch(4, result, (short) 0, (short) 0);
        }
    }

    /**
     * 扫描二维码成功回调的方法
     */
    @Override
    protected void scanQRcodeCallBack(String result)
    {
        if(mSelectedDevice != null)
        {
            // QR results are matched against the mac field in the same way, under check type 2.
            isCanSignForSingle(result, (short) 0, (short) 0);
        }
        else
        {
            isCanSignForSearch(2, result, (short) 0, (short) 0);
        }
    }

    //单个录入的设备判断是否可以签到
    private void isCanSignForSingle(String mac, short majorID, short minorID)
    {
        // The scanned value must match the selected row's configured value for its check type:
        // type 1 needs mac, major and minor to match and then stops the iBeacon search, while
        // types 2 and 4 compare mac ignoring case and show a type-specific error on a mismatch.
        // Only a match sends the sign-in, and mSelectedDevice stays set either way.
        boolean isRight = false;
        if(mSelectedDevice != null)
        {
            switch(mSelectedDevice.checkType)
            {
                case 1:
                    // Example: a beacon with a matching mac (case ignored), major 10 and minor 3
                    // only matches a row whose major and minor strings parse to 10 and 3; a
                    // non-matching beacon gets no stop call and no message.
                    if(!TextUtils.isEmpty(mac) && mac.equalsIgnoreCase(mSelectedDevice.mac) && majorID ==
                            Integer.parseInt(mSelectedDevice.major) && minorID ==
                            Integer.parseInt(mSelectedDevice.minor))
                    {
                        isRight = true;
                        stopSearchIBeacon();
                    }
                    break;
                case 2:
                    if(mac.equalsIgnoreCase(mSelectedDevice.mac))
                    {
                        isRight = true;
                    }
                    else
                    {
                        show(R.string.device_sign_error1);
                    }
                    break;
                case 4:
                    if(mac.equalsIgnoreCase(mSelectedDevice.mac))
                    {
                        isRight = true;
                    }
                    else
                    {
                        show(R.string.device_sign_error2);
                    }
                    break;
            }

            if(isRight)
            {
                requestStartSpot(mSelectedDevice.equipmentDtInstId);
            }
        }
    }

    /**
     * Finds the first listed row whose check type equals the scan's type and whose configured
     * value matches, acts once and returns: a row that still needs sign-in (checkFlag 1 with no
     * checkTime) gets the sign-in request, and any other match opens its device screen at once.
     * Only the rows currently listed under the active filters are searched.
     */
    private void isCanSignForSearch(int checkType, String mac, short majorID, short minorID)
    {
        // An empty list shows no message at all.
        if (mDeviceDatas != null && mDeviceDatas.size() > 0)
        {
            for (DeviceInfo item : mDeviceDatas)
            {
                if (checkType == item.checkType)
                {
                    boolean isRight = false;
                    if (checkType == 1)
                    {
                        isRight = mac.equalsIgnoreCase(item.mac) && majorID == Integer.parseInt(item.major)
                                && minorID == Integer.parseInt(item.minor);
                    }
                    else
                    {
                        isRight = mac.equalsIgnoreCase(item.mac);
                    }

                    if (isRight)
                    {
                        if (1 == item.checkFlag)
                        {
                            if (TextUtils.isEmpty(item.checkTime))
                            {
                                requestStartSpot(item.equipmentDtInstId);
                            }
                            else
                            {
                                goIntoDeviceModel(item.equipmentDtInstId);
                            }
                        }
                        else
                        {
                            goIntoDeviceModel(item.equipmentDtInstId);
                        }
                        return;
                    }
                }
            }

            //匹配不成功的提示
            if (2 == checkType)
            {
                show(R.string.device_sign_error1);
            }
            else if (4 == checkType)
            {
                show(R.string.device_sign_error2);
            }
        }
    }

    /**
     * The sign button only acts when the row still needs sign-in (checkFlag not 0 and checkTime
     * empty). Types 1, 2 and 4 need a configured mac, else a message is shown; otherwise the row
     * is kept in mSelectedDevice, then types 1, 2 and 4 start their scan and any other type sends
     * the sign-in at once.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position)
    {
        DeviceInfo info = (DeviceInfo) adapter.getItem(position);
        if(info != null)
        {
            if(view.getId() == R.id.sign_tv)
            {
                if(0 != info.checkFlag && TextUtils.isEmpty(info.checkTime))
                {
                    if((1 == info.checkType || 2 == info.checkType || 4 == info.checkType) && TextUtils
                            .isEmpty(info.mac))
                    {
                        show("后台配置mac为空");
                    }
                    else
                    {
                        mSelectedDevice = info;
                        if(1 == info.checkType || 2 == info.checkType || 4 == info.checkType)
                        {
                            startSign(mSelectedDevice.checkType, mSelectedDevice.mac);
                        }
                        else
                        {
                            requestStartSpot(info.equipmentDtInstId);
                        }
                    }
                }
            }
            else if(view.getId() == R.id.delete_tv)
            {
                requestDeleteDevice(info.equipmentDtInstId);
            }
        }
    }

    /**
     * A row tap opens the device screen unless the row still needs sign-in and the user can deal
     * with it; for example checkFlag 1, an empty checkTime and mCanDeal true make the tap do
     * nothing, so the sign button must be used first. Rows without an instance id reach
     * goIntoDeviceModel, which opens nothing.
     */
    private void onListItemClick(BaseQuickAdapter adapter, View view, int position)
    {
        DeviceInfo info = (DeviceInfo) adapter.getItem(position);
        if(info != null)
        {
            if(!TextUtils.isEmpty(info.equipmentDtInstId) && 1 == info.checkFlag && mCanDeal &&
                    TextUtils.isEmpty(info.checkTime))
            {
                return;
            }

            goIntoDeviceModel(info.equipmentDtInstId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. For request code 1 and BATCH_UPLOAD_DATA the extras
        // result_go_on (default true) and result_flag (default 0) choose the next step.
        if(resultCode == RESULT_OK)
        {
            if(DEAL_DEVICE_MODEl == requestCode)
            {
                requestDeviceListDb();
            }
            else if(1 == requestCode)
            {
                if(data != null)
                {
                    boolean needGoOn = data.getBooleanExtra("result_go_on", true);
                    int flag = data.getIntExtra("result_flag", 0);
                    if(needGoOn)
                    {
                        // Example: go-on true with flag 0 or 1 fetches from the network; go-on
                        // true with flag 2 only re-reads the local store; go-on false closes this
                        // screen.
                        if(flag == 0 || 1 ==
                                flag)
                        {
                            requestDeviceList();
                        }
                        else
                        {
                            requestDeviceListDb();
                        }
                    }
                    else
                    {
                        finish();
                    }
                }
            }
            else if(BATCH_UPLOAD_DATA == requestCode)
            {
                if(data != null)
                {
                    boolean needGoOn = data.getBooleanExtra("result_go_on", true);
                    int flag = data.getIntExtra("result_flag", 0);
                    if(needGoOn)
                    {
                        // In the batch case every outcome other than a network reload clears
                        // mRButton's tag, so no batch prompt follows; after a network reload the
                        // tag stays, and the local result that follows shows the prompt.
                        if(flag == 0 || 1 ==
                                flag)
                        {
                            requestDeviceList();
                        }
                        else
                        {
                            mRButton.setTag(null);
                        }
                    }
                    else
                    {
                        mRButton.setTag(null);
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response)
    {
        // Each finished action is dispatched by its id; some branches dismiss the loading dialog
        // themselves, others pass on to requestDeviceListDb, whose result dismisses it.
        if(request.getActionId() == DeviceSetting.DEVICE_LIST_DB)
        {
            dismissLoadingDialog();

            HashMap<String, Object> responseData = (HashMap<String, Object>) response.getResultData();

            // The local result is a map of counts, the quick check type, the room count and the
            // rows; each count is unboxed by a cast, so every key must be present.
            int allNums = (int) responseData.get("allNums");
            int hasFinishedNums = (int) responseData.get("hasFinishedNums");
            int noFinishNums = (int) responseData.get("noFinishNums");
            int hasSignedNums = (int) responseData.get("hasSignedNums");
            int noSignNums = (int) responseData.get("noSignNums");
            int quickCheckType = (int) responseData.get("quickCheckType");
            int roomNums = (int)responseData.get("roomNums");
            // A roomNums of -1 leaves the room tab's label unchanged.
            if(-1 != roomNums)
            {
                mRoomDeviceTabTv.setText(String.format(findString(R.string.device_tab_title2), roomNums));
            }

            updateBottomButtonNum(allNums, hasFinishedNums, noFinishNums, hasSignedNums, noSignNums);

            showQuickCheckButton(quickCheckType);

            List<DeviceInfo> resultList = (List<DeviceInfo>) responseData.get("resultList");
            mDeviceDatas.clear();
            if(resultList != null && !resultList.isEmpty())
            {
                // Only the first row is read, and only while the flag is still false, so once true
                // it stays true for this screen.
                if(!mHasBatchBtn)
                {
                    mHasBatchBtn = resultList.get(0).batchFlag == 1;
                }
                mDeviceDatas.addAll(resultList);
            }
            else if(mDeviceAdapter.getEmptyView() == null)
            {
                mDeviceAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.common_empty, null));
            }

            mDeviceAdapter.notifyDataSetChanged();

            // The tag set by batchDevice makes this local result count the devices that can be
            // batch submitted, and clearing it keeps later reloads from asking again.
            if(mRButton.getTag() != null)
            {
                mRButton.setTag(null);
                //提示批量巡检
                processLocalAction(DeviceProcessor.getInstance(), DeviceSetting.COUNT_CAN_BATCH_DEVICE_NUMS,
                        mPlanDetailId);
            }
        }
        else if(request.getActionId() == DeviceSetting.DEVICE_LIST)
        {
            // A non-zero result code ends the network load with the server's message; zero moves
            // on to the local query, which dismisses the dialog later.
            if(response.getResultCode() != 0)
            {
                show(response.getResultDesc());
                dismissLoadingDialog();
            }
            else
            {
                requestDeviceListDb();
            }

        }
        else if(request.getActionId() == DeviceSetting.DEL_DEVICES)
        {
            dismissLoadingDialog();
            show(response.getResultDesc());
            // A failed delete only shows the server's message, and the list is left as it is.
            if(response.getResultCode() == 0)
            {
                requestDeviceListDb();
            }
        }
        else if(request.getActionId() == DeviceSetting.DEVICE_BEGIN)
        {
            // A successful sign-in clears the selection, reloads the list and opens the device
            // screen with the id carried in the request's other data; an error code keeps the
            // selection and only shows the message.
            if(response.getResultCode() != 0)
            {
                dismissLoadingDialog();
                show(response.getResultDesc());
            }
            else
            {
                mSelectedDevice = null;
                requestDeviceListDb();
                goIntoDeviceModel((String)request.getOtherData());
            }
        }
        else if(request.getActionId() == UploadRequestSetting.SAVE_DELETE_DEVICES_DATA)
        {
            // The stored-offline results mirror the network ones: a stored delete reloads the
            // list, and a stored sign-in also clears the selection and opens the device screen.
            show(response.getResultDesc());
            requestDeviceListDb();
        }
        else if(request.getActionId() == UploadRequestSetting.SAVE_DEVICE_BEGIN_DATA)
        {
            mSelectedDevice = null;
            show(response.getResultDesc());
            requestDeviceListDb();
            goIntoDeviceModel((String)request.getOtherData());
        }
        else if(request.getActionId() == DeviceSetting.COUNT_CAN_BATCH_DEVICE_NUMS)
        {
            // Zero devices shows a tip; otherwise a confirmation dialog shows the count and its
            // right button starts requestBatchSubmit.
            int deviceNums = (int) response.getResultData();
            if(deviceNums == 0)
            {
                show(R.string.device_batch_error_tip);
            }
            else
            {
                new JallatroAlertDialog.Builder(this)
                        .title(R.string.device_batch_title)
                        .content(String.format(findString(R.string.device_batch_tip), deviceNums))
                        .lbtn(R.string.device_batch_cancel_title).rbtn(R.string.device_batch_title).listener(new
                        OnSimpleDailogListener()
                {
                    @Override
                    public void onPositiveButton()
                    {
                        //批量提交设备
                        requestBatchSubmit();
                    }
                })
                        .build().show();
            }
        }
        else if(request.getActionId() == DeviceSetting.BATCH_UPLOAD_FINISHED_TASK)
        {
            show(response.getResultDesc());
            dismissLoadingDialog();

            // After a successful batch submit the list is fetched from the network again; a
            // failure code only shows the message.
            if(response.getResultCode() == 0)
            {
                //批量提交成功，刷新列表
                requestDeviceList();
            }
        }
    }

    /**
     * The base failure handler is not called for a failed delete or sign-in; the same request data
     * goes to UploadProcessor instead, and its result returns as SAVE_DELETE_DEVICES_DATA or
     * SAVE_DEVICE_BEGIN_DATA in onProcessSuccessResult. A failed list fetch still shows the local
     * list, then lets the base class handle the failure.
     */
    @Override
    public void onProcessFailResult(IRequest request, IResponse response)
    {
        if(request.getActionId() == DeviceSetting.DEL_DEVICES)
        {
            processLocalAction(UploadProcessor.getInstance(), UploadRequestSetting.SAVE_DELETE_DEVICES_DATA,
                    request.getRequestData());
        }
        else if(request.getActionId() == DeviceSetting.DEVICE_BEGIN)
        {
            // The device id is passed on as other data so the stored sign-in can still open the
            // device screen.
            processLocalAction(UploadProcessor.getInstance(), UploadRequestSetting.SAVE_DEVICE_BEGIN_DATA,
                    request.getRequestData(), request.getOtherData());
        }
        else if(request.getActionId() == DeviceSetting.DEVICE_LIST)
        {
            requestDeviceListDb();
            super.onProcessFailResult(request, response);
        }
        else
        {
            super.onProcessFailResult(request, response);
        }
    }

    /**
     * Every key event is logged; a back key press is consumed while isNeedUploadOfflineData finds
     * records to upload, so its dialog appears instead of the screen closing.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        Logger.e(event.toString());
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() ==
                KeyEvent.ACTION_DOWN)
        {
            if(isNeedUploadOfflineData())
            {
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    //跳转到设备运作界面
    private void goIntoDeviceModel(String equipmentDtInstId)
    {
        // An empty instance id opens nothing. The detail screen gets the id, a source marker in
        // extra_data2 and the deal flag, and is started for DEAL_DEVICE_MODEl so that its OK
        // result reloads the local list.
        if (!TextUtils.isEmpty(equipmentDtInstId))
        {
            Intent in = new Intent(this, DeviceModelActivity.class);
            in.putExtra("extra_data1", equipmentDtInstId);
            in.putExtra("extra_data2", "from_inspection_device_list");
            in.putExtra("extra_data3", mCanDeal);
            startActivityForResult(in, DEAL_DEVICE_MODEl);
        }
    }

    //更新底部按钮点击功能
    private void updateBottomButtonColor(View v)
    {
        // Taps are ignored unless the user can deal with devices. Example: tapping the finished
        // counter while mStatusFilterType is 2 sets it to 1, resets all five counters to gray on
        // white, highlights the tapped one and queries again; tapping the counter that is already
        // active returns early with no query.
        if(mCanDeal)
        {
            if(v.getId() == R.id.total_nums_tv)
            {
                if(mStatusFilterType == 0) return;
                mStatusFilterType = 0;
            }
            else if(v.getId() == R.id.has_finished_nums_tv)
            {
                if(mStatusFilterType == 1) return;
                mStatusFilterType = 1;
            }
            else if(v.getId() == R.id.not_finish_nums_tv)
            {
                if(mStatusFilterType == 2) return;
                mStatusFilterType = 2;
            }
            else if(v.getId() == R.id.has_checked_num_tv)
            {
                if(mStatusFilterType == 3) return;
                mStatusFilterType = 3;
            }
            else if(v.getId() == R.id.not_check_num_tv)
            {
                if(mStatusFilterType == 4) return;
                mStatusFilterType = 4;
            }

            mTotalNumsTv.setTextColor(getResources().getColor(R.color.gray2));
            mHasFinishedNumsTv.setTextColor(getResources().getColor(R.color.gray2));
            mNotFinishNumsTv.setTextColor(getResources().getColor(R.color.gray2));
            mHasCheckedNumTv.setTextColor(getResources().getColor(R.color.gray2));
            mNotCheckNumTv.setTextColor(getResources().getColor(R.color.gray2));

            mTotalNumsTv.setBackgroundColor(getResources().getColor(R.color.white));
            mHasFinishedNumsTv.setBackgroundColor(getResources().getColor(R.color.white));
            mNotFinishNumsTv.setBackgroundColor(getResources().getColor(R.color.white));
            mHasCheckedNumTv.setBackgroundColor(getResources().getColor(R.color.white));
            mNotCheckNumTv.setBackgroundColor(getResources().getColor(R.color.white));

            ((TextView) v).setTextColor(getResources().getColor(R.color.theme));
            v.setBackgroundColor(getResources().getColor(R.color.common_bg3));

            requestDeviceListDb();
        }
    }

    /**
     * The counter row is shown only to users who can deal with devices; the total's title differs
     * between the All tab and any other top filter.
     */
    private void updateBottomButtonNum(int allNum, int hasFinishedNum, int noFinishNum, int hasCheckNum, int
            noCheckNum)
    {
        if(mCanDeal)
        {
            mFilterLl.setVisibility(View.VISIBLE);
            if("0".equals(mTopFilterType))
            {
                mTotalNumsTv.setText(getBottomButtonTx(allNum, getString(R.string.device_total_num_title)));
            }
            else
            {
                mTotalNumsTv.setText(getBottomButtonTx(allNum, getString(R.string.device_total_num_title2)));
            }
            mHasFinishedNumsTv.setText(getBottomButtonTx(hasFinishedNum, getString(R.string.device_has_finished_title)));
            mNotFinishNumsTv.setText(getBottomButtonTx(noFinishNum, getString(R.string.device_not_finish_title)));
            mHasCheckedNumTv.setText(getBottomButtonTx(hasCheckNum, getString(R.string.patrol_has_check_num)));
            mNotCheckNumTv.setText(getBottomButtonTx(noCheckNum, getString(R.string.patrol_no_check_num)));
        }
    }

    /**
     * Builds a two-line label with the number enlarged to the x36 dimension above the title; for
     * example 12 with a title gives the digits, a line break, then the title, with only the two
     * digits resized.
     */
    private SpannableStringBuilder getBottomButtonTx(int num, String title)
    {
        String number = Integer.toString(num);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(number).append("\r\n").append(title);
        // The span runs from 0 to number.length(), so it covers the digits only and not the line
        // break or title.
        ssb.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.x36)), 0, number.length(),
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ssb;
    }

    /**
     * Keeps the quick check type as the sign-in button's tag for onClick, starts NFC when the type
     * is 0 or 4 and the phone can use NFC, and shows the single button for any type except -1.
     */
    private void showQuickCheckButton(int quickCheckType)
    {
        if(mCanDeal)
        {
            //-1不用功能、0无、1一键签到(iBeacon)、2扫二维码、3特征码、4NFC
            mSigninLayout.setTag(quickCheckType);
            if((quickCheckType == 0 || 4 == quickCheckType) &&
                    canUsePhoneNfc())
            {
                initNfc();
            }

            // While the expanded buttons are open the single button is left hidden, so the two
            // layouts are not shown together.
            if(quickCheckType != -1 && View.GONE == mSigninExtendLayout.getVisibility())
            {
                mSigninLayout.setVisibility(View.VISIBLE);
                mSigninLayout.setOnClickListener(this);
            }
        }
    }

    /**
     * Returns true and shows a non-cancelable dialog only when the user can deal, the order id is
     * set, the device is online and the upload table has records for this order. OK recreates the
     * loading dialog with an uploading message and opens the upload screen; Cancel closes this
     * screen.
     */
    private boolean isNeedUploadOfflineData()
    {
        if(mCanDeal)
        {
            if(!TextUtils.isEmpty(mOrderId) && NetworkUtils.isAvailableInternet(this))
            {
                int count = UploadDbAdapter.getInstance().queryCountByOrder(mOrderId);
                if(count > 0)
                {
                    new JallatroAlertDialog.Builder(this)
                            .content(R.string.need_upload_offline_data)
                            .lbtn(R.string.cancel).rbtn(R.string.ok)
                            .listener(new OnDailogListener()
                            {
                                @Override
                                public void onPositiveButton()
                                {
                                    createLoadingDialog(false, R.string.uploading_offline_data);
                                    showLoadingDialog();
                                    UploadDataActivity.goIntoUploadDataActivity(DeviceListActivityV2.this, false, false, false, mOrderId, 4);
                                }

                                @Override
                                public void onNegativeButton()
                                {
                                    finish();
                                }
                            }).isCancelable(false)
                            .build().show();

                    // True makes dispatchKeyEvent consume the back press, so the screen stays
                    // until the dialog is answered.
                    return true;
                }
            }
        }
        return false;
    }
}
