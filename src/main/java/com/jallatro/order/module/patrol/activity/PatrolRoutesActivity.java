/*
 * Shows one patrol instance's route and its spots, and lets the user start the whole patrol, check
 * in at spots by iBeacon, QR code, NFC or a plain tap, skip spots with a reason, and watch elapsed
 * time. Route data comes either from the server or from a local database filtered by the selected
 * status tab. Each successful load replaces mPatrolRouteDetail, which almost every other method
 * reads. A check-in runs from a scan callback to verifyCurSpot or findRightPatrolSpot, then
 * takePhotoBeforeStartSpot, an optional photo upload and requestStartSpot, with the chosen spot
 * carried between steps in mHasChoosedSpotPosition. Failed start, spot-start and skip requests are
 * saved locally through UploadProcessor, and leaving the screen can first prompt to upload stored
 * data.
 */
package com.jallatro.order.module.patrol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.NetworkUtils;
import com.framework.lib.util.sub.LocationUtils;
import com.framework.router.launcher.ARouter;
import com.framework.view.dialog.listener.OnDailogListener;
import com.jallatro.base.base.BaseDeviceControlActivity;
import com.jallatro.base.common.action.CommonRequestSetting;
import com.jallatro.base.common.logic.FileHttpProcessor;
import com.jallatro.base.common.ui.CameraActivity;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.thridparty.ble.model.IBeaconInfo;
import com.jallatro.base.view.dialog.JallatroAlertDialog;
import com.jallatro.order.R;
import com.jallatro.order.module.order.action.UploadRequestSetting;
import com.jallatro.order.module.order.logic.UploadProcessor;
import com.jallatro.order.module.order.provider.UploadDbAdapter;
import com.jallatro.order.module.order.ui.UploadDataActivity;
import com.jallatro.order.module.patrol.action.PatrolRequestSetting;
import com.jallatro.order.module.patrol.adapter.RouteAdapter;
import com.jallatro.order.module.patrol.logic.PatrolProcessor;
import com.jallatro.order.module.patrol.model.PatrolInspectCriteriaInfo;
import com.jallatro.order.module.patrol.model.PatrolRouteDetailInfo;
import com.jallatro.order.module.patrol.model.PatrolSpotItem;
import com.jallatro.order.module.patrol.model.PatrolStatusStatistics;
import com.jallatro.order.module.patrol.view.ChooseJumpReasonDialog;
import com.jallatro.order.module.patrol.view.ShowPatrolTrackDialog;
import com.jallatro.order.module.patrol.view.ShowQrPhotoTipsDialog;
import com.jallatro.order.module.patrol.view.ShowRequestDialog;
import com.jallatro.order.module.patrol.view.ShowSkipReasonDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class PatrolRoutesActivity extends BaseDeviceControlActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    ListView         mRouteListView;
    View             mHeaderView;
    RouteAdapter     mRouteAdapter;
    /**
     * Latest route response, replaced on every successful list query. Changes made to it here,
     * such as the mac normalisation, valveValue in milliseconds or serverTime, last only until the
     * next load.
     */
    PatrolRouteDetailInfo     mPatrolRouteDetail;
    String           mOrderId;
    String           mPatrolInstId;
    /**
     * Whether the user may act on this patrol. When false, check-in is refused, and the start
     * button and quick check buttons are never shown.
     */
    boolean          mIsWritable;
    private TextView mAllTv;                
    private TextView mSignedTv;
    private TextView mNosignTv;
    private TextView mSkipedTv;
    private RelativeLayout mSigninLayout;
    Button mStartBtn;
    /**
     * Planned start in epoch milliseconds, parsed from startTime. It stays 0 if never parsed, and
     * then the start threshold check passes for any current time.
     */
    long mStartTime = 0l;
    private TextView mSpendTime;
    /**
     * True only while a check-in was started from a specific spot row. The next scan is then
     * verified against that spot instead of being searched across the whole route, and every scan
     * callback that acts on a result resets it.
     */
    private boolean mHasClickSignBtn = false;
    private int mCurStateType = 0; //全部为0，已签到为1，未签到为2，已跳过为3
    /**
     * Index into spotItems, not into the ListView, whose positions are shifted by one for the
     * header row.
     */
    int mHasChoosedSpotPosition;//当前选中的巡查点
    
    @Override
    protected int bindLayoutId() {
        return R.layout.patrol_routes;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView)findViewById(R.id.title)).setText(R.string.patrol_route_title);
        // 路线数据显示
        mRouteListView = (ListView)findViewById(R.id.route_list);
        // The header is added before any adapter is set, and its views (spend_time, route_name and
        // the others) are looked up through mHeaderView rather than the activity.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.patrol_routes_header, null);
        mRouteListView.addHeaderView(mHeaderView);
        mAllTv = (TextView)findViewById(R.id.all_tv);
        mSignedTv = (TextView)findViewById(R.id.signed_tv);
        mNosignTv =(TextView) findViewById(R.id.nosign_tv);
        mSkipedTv =(TextView) findViewById(R.id.skiped_tv);
        //初始化list底部占位视图
        View view =new View(this);
        // Blank footer row, with its height taken from the x186 dimension, leaving empty space
        // under the last spot.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
        params.height = findDimension(R.dimen.x186);
        view.setLayoutParams(params);
        view.setBackgroundColor(getResources().getColor(R.color.common_bg));
        mRouteListView.addFooterView(view);
        mStartBtn = (Button)findViewById(R.id.start);
        mSpendTime = (TextView)mHeaderView.findViewById(R.id.spend_time);
        mSigninLayout = (RelativeLayout)findViewById(R.id.signin_layout);
        //初始化nfc
        this.setNeedShowNfcSettingTip(true);
        setNeedShowNfcGuideTip(true, mRouteListView);
     
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        findViewById(R.id.RButton).setOnClickListener(this);
        mAllTv.setOnClickListener(this);
        mSignedTv.setOnClickListener(this);
        mNosignTv.setOnClickListener(this);
        mSkipedTv.setOnClickListener(this);
        findViewById(R.id.close_extend).setOnClickListener(this);
        findViewById(R.id.quick_qrcode).setOnClickListener(this);
        findViewById(R.id.quick_nfc).setOnClickListener(this);
        mHeaderView.findViewById(R.id.realtime_track_iv).setOnClickListener(this);
        mStartBtn.setOnClickListener(this);
        mRouteListView.setOnItemClickListener(this);
    }

    @Override
    protected void initDatas() {
        // The extras carry the order id (extra_data1), the patrol instance id (extra_data2) and
        // the writable flag (extra_data3). With no extras, nothing is loaded.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            mOrderId = bundle.getString("extra_data1");
            mPatrolInstId = bundle.getString("extra_data2");
            mIsWritable = bundle.getBoolean("extra_data3");
            CommonPreferences.getInstance().setPatrolInstId(mPatrolInstId);
            
            createLoadingDialog(true, R.string.loading);
            showLoadingDialog();
            // Online, the upload screen is opened first with the order id and type 6. Offline, the
            // route is read straight from the local database using the current filter.
            if(NetworkUtils.isAvailableInternet(this)){
                //先检查有无离线数据上传，再到service更新的数据拉下来
                UploadDataActivity.goIntoUploadDataActivity(this, false, true, true, mOrderId, 6);
            }else{
                requestPatrolRoutesDataDb();
            }
        }
    }

    /**
     * The server query ignores the status filter; it sends only the community id from preferences
     * and the instance id.
     */
    private void requestPatrolRoutesData() {
        HashMap<String, String> requestData = new HashMap<>();
        requestData.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
        requestData.put("patrolInstId", mPatrolInstId);
        showLoadingDialog();
        processNetAction(PatrolProcessor.getInstance(), PatrolRequestSetting.QUERY_PATROL_LIST_AND_SPOTLIST, requestData);
    }

    /**
     * The local query passes mCurStateType (0 to 3) with the instance id. Its result arrives in
     * onProcessSuccessResult under the DB action id.
     */
    private void requestPatrolRoutesDataDb() {
        HashMap<String, Object> requestData = new HashMap<>();
        requestData.put("patrolInstId", mPatrolInstId);
        requestData.put("type",mCurStateType);
        processLocalAction(PatrolProcessor.getInstance(), PatrolRequestSetting.QUERY_PATROL_LIST_AND_SPOTLIST_DB, requestData);
    }
    
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.realtime_track_iv) {// 开始轨迹规划
            // Needs a loaded route and an instance id. uploadFlag 1 opens the track dialog, 0 and
            // 2 only show a message, and any other value does nothing.
            if (!TextUtils.isEmpty(mPatrolInstId) && mPatrolRouteDetail != null && !isDoubleRequest()) {
                if (1 == mPatrolRouteDetail.uploadFlag) {// 上传轨迹标记
                    new ShowPatrolTrackDialog(this, mPatrolInstId, CommonPreferences.getInstance().getOrderCommunityId())
                            .show();
                } else if (mPatrolRouteDetail.uploadFlag == 0) {// 是否需要上传轨迹，是否显示轨迹规划
                    show(R.string.patrol_no_open_track);
                } else if (2 == mPatrolRouteDetail.uploadFlag) {
                    show(R.string.patrol_long_time_no_track);
                }
            }

        } else if (i == R.id.LButton) {
            // The title back button finishes only when no offline-data prompt was raised;
            // otherwise the prompt's buttons decide.
            if (!isNeedUploadOfflineData()) {
                finish();
            }

        } else if (i == R.id.RButton) {// 处理nfc
            this.showNfcGuideTip();
        }else if (i == R.id.start) {// 处理开始巡查
            if (!isDoubleRequest() && mPatrolRouteDetail != null) {
                long curTime = System.currentTimeMillis();
                if (!TextUtils.isEmpty(mPatrolRouteDetail.patrolInstId)) {
                    // valveValue is already in milliseconds here, converted when the route loaded,
                    // so the patrol may start that long before the planned time. Example: a start
                    // at 08:00 with a 10-minute valve gives 600000 ms, so taps from 07:50 on pass,
                    // and earlier taps show patrol_start_tip2.
                    if(curTime >= (mStartTime - mPatrolRouteDetail.valveValue)){// 这里判断阀值
                        // When track upload is on (uploadFlag 1) and GPS is off, the user is sent
                        // to location settings and the start request is not sent.
                        if(1 == mPatrolRouteDetail.uploadFlag && !LocationUtils.isGpsEnabled()){
                            ((JallatroAlertDialog.Builder) ((JallatroAlertDialog.Builder) new JallatroAlertDialog.Builder(this)
                                    .title(R.string.tips).content(R.string.patrol_need_open_gps_tip)
                                    .lbtn(R.string.cancel).rbtn(R.string.go_setting)
                                    .listener(new OnDailogListener() {

                                        @Override
                                        public void onPositiveButton() {
                                            Intent in = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivityForResult(in, 0);
                                        }

                                        @Override
                                        public void onNegativeButton() {

                                        }
                                    })).isCancelable(false))
                                    .build()
                                    .show();
                        }else{
                            // Starts the whole patrol. A network failure is turned into a locally
                            // saved start in onProcessFailResult.
                            HashMap<String, String> requestData = new HashMap<>();
                            requestData.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
                            requestData.put("patrolInstId", mPatrolRouteDetail.patrolInstId);
                            requestData.put("operType", "PATROL_BEGIN");
                            requestData.put("userId", UserInfoPreferences.getInstance().getUserId());
                            this.setLoadingDialogMessage(R.string.submiting);
                            this.setLoadingDialogCanelable(false);
                            showLoadingDialog();
                            processNetAction(PatrolProcessor.getInstance(), PatrolRequestSetting.START_ALL_PATROL, requestData); 
                        }
                    }else{
                        show(R.string.patrol_start_tip2);
                    }
                }
            }

        } else if (i == R.id.btn1) {
            // The tag holds the spot index as an Integer; it is used only once the route and its
            // spot list exist.
            if (v.getTag() != null) {
                if (mPatrolRouteDetail != null && mPatrolRouteDetail.spotItems != null) {
                    int position = (Integer)v.getTag();
                    signMethod(position);
                }
            }
        } else if (i == R.id.tips) {
            // This view carries two tags: the default tag is the criteria list, and the tag keyed
            // by R.id.tips is a picture path.
            ArrayList<PatrolInspectCriteriaInfo> inspectCriterias = (ArrayList<PatrolInspectCriteriaInfo>)v.getTag();
            String picPath = (String)v.getTag(R.id.tips);
            new ShowRequestDialog(this, inspectCriterias, picPath,true).show();

        } else if (i == R.id.skip) {
            if (v.getTag() != null) {
                if (mPatrolRouteDetail != null) {
                    // The skip button's tag is the spot itself, and both its instance ids must be
                    // non-empty before the reason dialog opens.
                    final PatrolSpotItem item = (PatrolSpotItem)v.getTag();
                    if (!TextUtils.isEmpty(item.patrolInstId) && !TextUtils.isEmpty(item.spotInstId)) {
                        new ChooseJumpReasonDialog(this, new ChooseJumpReasonDialog.ChooseReasonListener() {

                            @Override
                            public void getReasonContent(String content) {
                                setLoadingDialogMessage(R.string.submiting);
                                showLoadingDialog();
                                // Skipping cancels any pending row-started check-in and stops NFC
                                // polling before the JUMP_PATROL_SPOT request is sent.
                                mHasClickSignBtn = false;
                                bleForNfcStopPolling(); // 停止android的nfc的跳转功能
                                HashMap<String, String> requestData = new HashMap<>();
                                requestData.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
                                requestData.put("userId", UserInfoPreferences.getInstance().getUserId());
                                requestData.put("patrolInstId", item.patrolInstId);
                                requestData.put("spotInstId", item.spotInstId);
                                requestData.put("reason", content);
                                processNetAction(PatrolProcessor.getInstance(),
                                        PatrolRequestSetting.JUMP_PATROL_SPOT, requestData);
                            }
                        }, mPatrolRouteDetail.jumpReasonList,true).show();
                    }
                }
            }

        } else if (i == R.id.skipReason) {
            String reasonStr = (String)v.getTag();
            new ShowSkipReasonDialog(PatrolRoutesActivity.this, reasonStr,true).show();
        } else if (i == R.id.spot_photo_tv){
            // Opens the image viewer with this one photo at index 0; an empty path does nothing.
            String picPath = (String)v.getTag();
            if(!TextUtils.isEmpty(picPath)){
                ArrayList<String> paths = new ArrayList<>(1);
                paths.add(picPath);
                ARouter.getInstance()
                    .build("/base/common/activity/image_viewer")
                    .withStringArrayList("image_list_path", paths)
                    .withInt("image_current_index", 0)
                    .navigation(this);
            }
           
         // 初始化手动签到
        }else if(R.id.signin_layout == i){
            // quickCheckType 0 expands the panel holding both the QR and NFC quick buttons, 2 goes
            // straight to QR scanning, and 4 straight to NFC; other values do nothing. The flag is
            // cleared so the scan result is matched against all spots.
            if(mPatrolRouteDetail != null){
                if(0 == mPatrolRouteDetail.quickCheckType){
                    findViewById(R.id.signin_extend_layout).setVisibility(View.VISIBLE);
                    mSigninLayout.setVisibility(View.GONE);
                }else if(2 == mPatrolRouteDetail.quickCheckType){
                    mHasClickSignBtn = false;
                    startScanQrCode("patrol");
                }else if(4 == mPatrolRouteDetail.quickCheckType){
                    mHasClickSignBtn = false;
                    startSearchNfc();
                }
            }
            
        } else if(R.id.quick_qrcode == i){
            mHasClickSignBtn = false;
            startScanQrCode("patrol");
        }else if(R.id.quick_nfc == i){
            mHasClickSignBtn = false;
            startSearchNfc();
        }else if(R.id.close_extend == i){
            // Closing the panel clears the flag and shows the collapsed sign-in entry again.
            mHasClickSignBtn = false;
            findViewById(R.id.signin_extend_layout).setVisibility(View.GONE);
            mSigninLayout.setVisibility(View.VISIBLE);
        } else if(R.id.all_tv == i ||
                  R.id.signed_tv == i ||
                  R.id.nosign_tv == i ||
                  R.id.skiped_tv == i ){
            // Tapping the tab that is already selected returns early, with no recolouring and no
            // reload. Otherwise the new filter drives the local query.
            if(R.id.all_tv == i){
                if(mCurStateType == 0){
                    return;
                }
                mCurStateType = 0;
            }else if(R.id.signed_tv == i){
                if(mCurStateType == 1){
                    return;
                }
                mCurStateType =1;
            }else if(R.id.nosign_tv == i){
                if(mCurStateType == 2){
                    return;
                }
                mCurStateType = 2;
            }else if(R.id.skiped_tv == i){
                if(mCurStateType == 3){
                    return;
                }
                mCurStateType = 3;
            }
            updateBottomButtonColor(v);
            requestPatrolRoutesDataDb();
        }
    }

    /**
     * Signs in at one row. Once the order and start check passes, the spot is remembered and the
     * flag is set, then the scan matching the spot's checkType starts: 1 for iBeacon, 2 for QR and
     * 4 for NFC. Any other type needs no scan and goes straight to the photo step.
     */
    private void signMethod(int position) {
        if(canStartPratrolObject(position)){
            mHasClickSignBtn = true;
            mHasChoosedSpotPosition = position;
            PatrolSpotItem item = getCurItemByPosition();
            if(item != null){
                if(TextUtils.isEmpty(item.mac)&&(1 == item.checkType || 2 == item.checkType || 3 == item.checkType)){
                    // The message does not stop the matching scan below from starting.
                    show("后台配置mac为空");
                }
                if (1 == item.checkType) {
                    startIBeacon();
                } else if (2 == item.checkType) {
                    startScanQrCode("patrol");
                } else if (4 == item.checkType) {
                    startSearchNfc();
                } else {// 其他检查方式都算无限制，后台点签到
                    takePhotoBeforeStartSpot();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header row; for example, list position 3 maps to spot index 2.
        if (0 != position) {
            int index = position -1;            
            if (mPatrolRouteDetail != null && mPatrolRouteDetail.spotItems != null
                    && mPatrolRouteDetail.spotItems.size() > index) {
                PatrolSpotItem spotItem = mRouteAdapter.getItem(index);
                mHasChoosedSpotPosition = index;
                // A checkStatus of 0 or below counts as unsigned, and a jumpStatus of 1 as
                // skipped. Rows that can't be signed open the spot's detail screen instead.
                if (mIsWritable&&(spotItem.checkStatus<=0)&&(spotItem.jumpStatus!=1)){//可填写并且是未签到状态 才签到
                    signMethod(index);
                }else{
                    goIntoObjectActivity();                    
                }
            }
        }
    }

    /**
     * Opens the detail screen for the spot at mHasChoosedSpotPosition, passing the spot, the
     * route's organ id and the writable flag; nothing happens when no spot is selected.
     */
    private void goIntoObjectActivity() {
        PatrolSpotItem item = getCurItemByPosition();
        if(item != null){
            Intent in = new Intent(PatrolRoutesActivity.this, PatrolTemplateActivity.class);
            in.putExtra("extra_data1", item);
            in.putExtra("extra_data2", mPatrolRouteDetail.organId);
            in.putExtra("extra_data3", mIsWritable);
            in.putExtra("extra_data4", 1);//表示从路线页面跳到检查对象页面的
            startActivity(in);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results that carry extras are handled.
        if (data != null && data.getExtras() != null && resultCode == RESULT_OK) {
            // Camera result: the local path is stored on the selected spot and uploaded first. The
            // upload's success handler then starts the spot with the path the server returns.
            if (requestCode == CameraActivity.CAMERA_CODE) {
                String path = data.getExtras().getString("IMAGE_PATH");
                PatrolSpotItem item = getCurItemByPosition();
                if(item != null){
                    if (!TextUtils.isEmpty(path)) {
                        item.photoPath = path;
                        //上传图片
                        this.setLoadingDialogCanelable(false);
                        this.setLoadingDialogMessage(R.string.submiting);
                        showLoadingDialog();
                        processNetAction(FileHttpProcessor.getInstance(), CommonRequestSetting.MULTIPART_IMG_UPLOAD_FOR_SERVICE, path);
                    } else {
                        show("拍照获取图片失败");
                    }
                }else{
                    show("请选中巡更点");
                }
                
                
            }else if (requestCode == 1){
                // result_go_on defaults to true. With it, result_flag 0 or 1 reloads from the
                // server and any other flag reloads from the local database; when it is false,
                // this screen closes.
                boolean needGoOn = data.getBooleanExtra("result_go_on", true);
                int flag = data.getIntExtra("result_flag", 0);
                if(needGoOn){
                    if(0 == flag || 1 == flag){
                        requestPatrolRoutesData();
                    }else{
                        requestPatrolRoutesDataDb();
                    }
                }else{
                    finish();
                }
            }
        }
    }
    
    @Override
    protected void searchIBeaconCallBack(IBeaconInfo device) {// 需要判断是否开始签到
        // Beacons with an empty mac or a zero major or minor id are ignored and leave the flag
        // unchanged, so a later valid beacon is still checked against the chosen spot.
        if (!isNullSpot() && device!= null && !TextUtils.isEmpty(device.mac) && 0 != device.majorID && 0 != device.minorID) {
            if (mHasClickSignBtn) {
                verifyCurSpot(device.mac,device.majorID,device.minorID);
            } else {// ibeacon无需点签到，自动会跳到巡查项
                findRightPatrolSpot(1,device.mac,device.majorID,device.minorID);
            }            
            mHasClickSignBtn = false;
        }
    }

    @Override
    protected void searchNfcCallBack(String result) {
        bleForNfcStopPolling(); // 停止android的nfc的跳转功能
        // NFC and QR results carry no major or minor id, so 0 is passed and only the string is
        // compared.
        if(mHasClickSignBtn){
            verifyCurSpot(result,0,0);
        }else{//nfc点无需点签到，自动会跳到巡查项
            findRightPatrolSpot(4,result,0,0);
        }
        mHasClickSignBtn = false;
    }

    @Override
    protected void scanQRcodeCallBack(String result) {
        if(mHasClickSignBtn){
            verifyCurSpot(result,0,0);
        }else{//二维码无需点签到，自动会跳到巡查项
            findRightPatrolSpot(2,result,0,0);
        }
        mHasClickSignBtn = false;
    }
    
    /**
     * Checks a scan against the spot chosen from the list, comparing the mac case-insensitively.
     * For iBeacon (type 1), the major and minor ids stored as strings on the spot must also match.
     * On a match, type 1 also dismisses the dialog and stops the beacon search, and the photo step
     * follows. A wrong QR code or NFC tag shows an error, while a wrong beacon is passed over with
     * no message.
     */
    private void verifyCurSpot(String mac, int major, int minor){
        PatrolSpotItem item = getCurItemByPosition();
        if (item != null ) {
            if (item.mac != null && item.mac.equalsIgnoreCase(mac)){  
                if(1 != item.checkType 
                        || (Integer.parseInt(item.major) == major && Integer.parseInt(item.minor) == minor)){
                    if(1 == item.checkType){
                        dismissLoadingDialog();
                        stopSearchIBeacon();
                    }
                    takePhotoBeforeStartSpot();
                }
            } else if (1 != item.checkType) {
                if (2 == item.checkType) {
                    show(R.string.patrol_diff_spot_qrcode_error);
                } else if (4 == item.checkType) {
                    show(R.string.patrol_diff_spot_nfc_error);
                }
            }
        }
    }
    
    /**
     * Handles check-ins not tied to a row by looking for a spot whose checkType and mac match the
     * scan. The first match becomes the selected spot. A spot already checked or skipped shows a
     * note and opens its detail screen; other spots go to the photo step when the route is
     * unordered or the order check passes.
     */
    private void findRightPatrolSpot(int checkType, String mac, int major, int minor){
        if(!isNullSpot()){
            for(int i = 0;i < mPatrolRouteDetail.spotItems.size() ; i++){
                PatrolSpotItem tmp = mPatrolRouteDetail.spotItems.get(i);    
                // A null mac is replaced by an empty string on the stored spot itself, so the
                // compare below never runs on null.
                if(tmp.mac == null){
                    tmp.mac ="";
                }
                if(tmp.checkType == checkType){
                    if(tmp.mac.equalsIgnoreCase(mac)){
                        if(1 != checkType 
                                || (Integer.parseInt(tmp.major) == major && Integer.parseInt(tmp.minor) == minor)){
                            if(1 == checkType){
                                dismissLoadingDialog();
                                stopSearchIBeacon();
                            }
                            mHasChoosedSpotPosition = i;
                            if(tmp.checkStatus == 1 || tmp.jumpStatus == 1){
                                if(tmp.checkStatus == 1 ){
                                    show(R.string.patrol_same_spot_has_check);
                                }else{
                                    show(R.string.patrol_same_spot_has_skiped);
                                }
                                goIntoObjectActivity();
                            }else{//有序可签，无序的话直接就可以弹
                                if(mPatrolRouteDetail.ordered == 0||canStartPratrolObject(i)){
                                    takePhotoBeforeStartSpot();   
                                }
                            }
                            break;
                        }
                    }
                }
                // Reaching the last index means no match broke out of the loop, so QR and NFC show
                // a wrong-code message while iBeacon stays silent. Example: with three spots and a
                // match at index 1, the loop breaks at i = 1 and never reaches i = 2.
                if(i == mPatrolRouteDetail.spotItems.size()-1){
                    if (2 == checkType) {
                        show(R.string.patrol_diff_spot_qrcode_error);
                    } else if (4 == checkType) {
                        show(R.string.patrol_diff_spot_nfc_error);
                    }
                }
            }
        }
    }
    
    /**
     * Gate for starting a spot, where a serverTime above zero means the whole patrol has started.
     * On an ordered route (ordered == 1), every spot before the position must be checked
     * (checkStatus 1) or skipped (jumpStatus 1). Example: at position 2, with spot 0 checked and
     * spot 1 neither, it shows the sequence tip and returns false. Any other ordered value allows
     * every spot.
     */
    private boolean canStartPratrolObject(int position){
        boolean result =  false;
        if(!mIsWritable||mPatrolRouteDetail == null){
            show(R.string.patrol_start_tip3);
            return result;            
        } else if(mPatrolRouteDetail.serverTime > 0){
            if(mPatrolRouteDetail.ordered == 1){
                // An ordered route with a null spot list, or a position at or past the end of the
                // list, falls out of the loop and returns false with no message.
                if(mPatrolRouteDetail.spotItems != null){
                    for(int i =0;i<mPatrolRouteDetail.spotItems.size();i++){
                        if(i >= position){
                           return true;                            
                        }
                        PatrolSpotItem spotItem = mPatrolRouteDetail.spotItems.get(i);
                        if(spotItem.checkStatus != 1&&spotItem.jumpStatus != 1){
                            show(R.string.patrol_place_sequence_tip);
                            return false;
                        }
                    }
                }
            }else{
                return true;
            }
        }else{
            show(R.string.patrol_start_tip1); 
        }
        return result;
    }
    
    /**
     * When the spot needs a photo, a tips dialog leads to the camera and the flow resumes in
     * onActivityResult. Otherwise the spot starts at once, using its earlier photoPath if there is
     * one, or null.
     */
    private void takePhotoBeforeStartSpot(){
        PatrolSpotItem item = getCurItemByPosition();
        if (item != null ){
            //判断是否需要拍照
            if(item.needPhoto){
                ShowQrPhotoTipsDialog qrPhotoTipsDialog = new ShowQrPhotoTipsDialog(this, new ShowQrPhotoTipsDialog.OnSubmitListener() {

                    @Override
                    public void onClick() {
                        CameraActivity.navigation(PatrolRoutesActivity.this,true,false);
                    }
                });
                qrPhotoTipsDialog.show();
            }else{
                requestStartSpot(TextUtils.isEmpty(item.photoPath)?null:item.photoPath);
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // NFC listening is turned on and off with the activity's foreground state.
        this.onResumeNfc(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.onPauseNfc();
    }

    @Override
    protected void onDestroy() {
        // Drops the queued tick messages; otherwise the self-rescheduling timer would keep posting
        // after the screen is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    
    private void requestStartSpot(String imgPath){
        PatrolSpotItem item = getCurItemByPosition();
        // SPOT_BEGIN is sent only for a spot whose checkStatus is exactly 0. In any other state,
        // the loading dialog left open by earlier steps is simply dismissed.
        if (item != null && item.checkStatus == 0) {// 巡更点未开始前才处理
            setLoadingDialogCanelable(false);
            setLoadingDialogMessage(R.string.submiting);
            showLoadingDialog();
            HashMap<String, String> requestData = new HashMap<>();
            requestData.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
            requestData.put("spotInstId", item.spotInstId);
            requestData.put("operType", "SPOT_BEGIN");
            requestData.put("userId", UserInfoPreferences.getInstance().getUserId());
            //设置一个本地时间
            requestData.put("localCurrentTime", Long.toString(System.currentTimeMillis()/1000));
            // photoPath is sent only for spots that need a photo, and it is also written back onto
            // the spot.
            if(item.needPhoto&&!TextUtils.isEmpty(imgPath)){
                //判断有无照片，有设置标识
                item.photoPath = imgPath;
                requestData.put("photoPath", imgPath);
            }
            processNetAction(PatrolProcessor.getInstance(), PatrolRequestSetting.UPDATE_PATROL_STATUS, requestData);
        } else {
            dismissLoadingDialog();
        }
    }
    
    /**
     * Starts the elapsed-time display once the patrol has a start time. serverTime is in seconds
     * and is scaled to milliseconds; for example, a start 90 s ago gives mTiming 90000, shown as
     * 00:01:30. The start button is hidden and disabled because the patrol is already running.
     */
    private void startToTiming() {
        if (mPatrolRouteDetail != null && mPatrolRouteDetail.serverTime > 0) {
            findViewById(R.id.filter_layout).setVisibility(View.VISIBLE);
            mTiming = Math.abs(System.currentTimeMillis()-(mPatrolRouteDetail.serverTime*1000));
            mStartBtn.setVisibility(View.GONE);
            mStartBtn.setEnabled(false);
            // Any queued tick is removed first, so repeated calls never run two chains that would
            // advance the clock twice per second.
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessage(0);
        }
    }
    
    /**
     * Elapsed milliseconds shown in the header. The handler advances it rather than reading the
     * clock again.
     */
    private long mTiming = 0;
    Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:                 
                    // Example: mTiming 3723000 gives hours 1, minutes 62 − 60 = 2 and seconds 3723
                    // − 3600 − 120 = 3, shown as 01:02:03. Hours of 100 or more are printed in
                    // full.
                    long hours = mTiming / (1000 * 60 * 60);
                    long minutes = (mTiming / 60000) - (60 * hours);
                    long seconds = (mTiming / 1000) - (60 * hours * 60) - (60 * minutes);
                    StringBuffer sb = new StringBuffer();
                    sb.append("（已用时 ");
                    if (hours < 10) {
                        sb.append("0");
                    }
                    sb.append(hours);
                    sb.append(":");
                    if (minutes < 10) {
                        sb.append("0");
                    }
                    sb.append(minutes);
                    sb.append(":");
                    if (seconds < 10) {
                        sb.append("0");
                    }
                    sb.append(seconds);
                    sb.append("）");
                    mSpendTime.setText(sb.toString());

                    // Each tick adds one second and schedules the next tick a second later, so
                    // counting goes on until onDestroy clears the queue.
                    mTiming = mTiming + 1000;
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                    break;

                default:
                    break;
            }
        }

    };
    
    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // Result code 0 means success. Every success branch dismisses the loading dialog except a
        // successful image upload, which leaves it to the spot-start request that follows.
        if (response.getResultCode() == 0) {
            // The server and local list queries share this branch, which refreshes the header, the
            // adapter and the tab counts from the new route.
            if (PatrolRequestSetting.QUERY_PATROL_LIST_AND_SPOTLIST_DB == request.getActionId() 
                    ||PatrolRequestSetting.QUERY_PATROL_LIST_AND_SPOTLIST == request.getActionId()) {
                dismissLoadingDialog();
                if (response.getResultData() != null) {
                    mPatrolRouteDetail = (PatrolRouteDetailInfo)response.getResultData();
                    // 路线名
                    ((TextView)mHeaderView.findViewById(R.id.route_name)).setText(String.format(getResources().getString(R.string.patrol_route_tip),mPatrolRouteDetail.routeName));
                    // 巡更开始时间
                    ((TextView)mHeaderView.findViewById(R.id.start_time)).setText(String.format(getResources().getString(R.string.patrol_starttime_tip),mPatrolRouteDetail.startTime));
                    // 巡更结束时间
                    ((TextView)mHeaderView.findViewById(R.id.end_time)).setText(String.format(getResources().getString(R.string.patrol_endtime_tip),mPatrolRouteDetail.endTime));
                    // 计划用时
                    ((TextView)mHeaderView.findViewById(R.id.plan_time)).setText(String.format(getResources().getString(R.string.patrol_plantime),mPatrolRouteDetail.timeLimit));
                    if(mPatrolRouteDetail.ordered == 1){
                    	 ((TextView)mHeaderView.findViewById(R.id.patrol_place_sequence_tip)).setText(R.string.patrol_place_sequence_tip); 
                    }else{
                    	 mHeaderView.findViewById(R.id.patrol_place_sequence_tip).setVisibility(View.GONE);
                    }                                    
                    // The adapter is built once and then refilled. Row actions are enabled only
                    // when the screen is writable and the patrol has started.
                    if (mRouteAdapter == null) {
                        mRouteAdapter = new RouteAdapter(PatrolRoutesActivity.this,
                                mPatrolRouteDetail.spotItems,
                                mPatrolRouteDetail.ordered,
                                mIsWritable && (mPatrolRouteDetail.serverTime > 0));
                        mRouteListView.setAdapter(mRouteAdapter);
                    } else {
                        mRouteAdapter.updateParams(mPatrolRouteDetail.spotItems,mPatrolRouteDetail.ordered,mIsWritable && (mPatrolRouteDetail.serverTime > 0));
                    }
                    //从后台更新底部按钮的数量
                    updateBottomButton();
                    if (mIsWritable) {
                        mStartBtn.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(mPatrolRouteDetail.startTime)) {
                            // valveValue arrives in minutes and is stored back in milliseconds for
                            // the start threshold check; for example, 10 becomes 600000.
                            mPatrolRouteDetail.valveValue = mPatrolRouteDetail.valveValue*1000*60;
                            // startTime is parsed as year-month-day hours:minutes. If parsing
                            // fails, mStartTime keeps its previous value.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d HH:mm");
                            try {
                                mStartTime = format.parse(mPatrolRouteDetail.startTime).getTime();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        // For a patrol that has already started, startToTiming hides the start
                        // button that was just shown; otherwise the button stays visible.
                        startToTiming();
                        showQuickCheckButton();
                    }
                }
            } else if (PatrolRequestSetting.START_ALL_PATROL == request.getActionId()) {// 开始全部巡更
                dismissLoadingDialog();
                if (response.getResultData() != null && mPatrolRouteDetail != null) {
                    // The server returns the start time in seconds as a Long, which also enables
                    // row actions through the adapter.
                    mPatrolRouteDetail.serverTime = (Long)response.getResultData();
                    // 开始计时
                    startToTiming();
                    if(mRouteAdapter != null){
                        mRouteAdapter.updateParams(mPatrolRouteDetail.ordered,mIsWritable && (mPatrolRouteDetail.serverTime > 0));
                    }
                    showQuickCheckButton();
                }
            } else if (PatrolRequestSetting.UPDATE_PATROL_STATUS == request.getActionId()) {// 开始巡更点
                dismissLoadingDialog();
                this.show(response.getResultDesc());
                // After a spot starts, the list reloads from the local database and the spot's
                // detail screen opens.
                requestPatrolRoutesDataDb();
                goIntoObjectActivity();
            } else if (CommonRequestSetting.MULTIPART_IMG_UPLOAD_FOR_SERVICE == request.getActionId()) {// 上传图片成功
                // The server returns the uploaded image's path, which is then sent with the
                // spot-start request.
                if(response.getResultData()!=null){
                    String path = (String)response.getResultData();
                    requestStartSpot(path);
                }else{
                    dismissLoadingDialog();
                    show("上传图片失败");
                }
                
            } else if (PatrolRequestSetting.JUMP_PATROL_SPOT == request.getActionId()) {// 跳过巡更
                requestPatrolRoutesDataDb();
                dismissLoadingDialog();
                this.show(response.getResultDesc());
            }else if (UploadRequestSetting.SAVE_PATROL_ALL_START_DATA == request.getActionId()){//保存开始巡查成功
                dismissLoadingDialog();
                // 开始计时
                mPatrolRouteDetail.serverTime = System.currentTimeMillis() / 1000;
                if(mRouteAdapter != null){
                    mRouteAdapter.updateParams(mPatrolRouteDetail.ordered,mIsWritable && (mPatrolRouteDetail.serverTime > 0));
                }
                startToTiming();
                showQuickCheckButton();
                this.show(response.getResultDesc());
            }else if (UploadRequestSetting.SAVE_PATROL_SPOT_BEGIN_DATA == request.getActionId()){//保存开始巡查点成功
                requestPatrolRoutesDataDb();
                dismissLoadingDialog();
                goIntoObjectActivity();
                this.show(response.getResultDesc());
            }else if (UploadRequestSetting.SAVE_PATROL_SPOT_JUMP_DATA == request.getActionId()){//保存跳过成功
                requestPatrolRoutesDataDb();
                dismissLoadingDialog();
                this.show(response.getResultDesc());
            } 
        } else {
            // On a non-zero code, a failed server list query falls back to the local database,
            // whose result dismisses the dialog later; other actions dismiss it now.
            this.show(response.getResultDesc());
            if(PatrolRequestSetting.QUERY_PATROL_LIST_AND_SPOTLIST == request.getActionId()){
                requestPatrolRoutesDataDb();
            }else{
                dismissLoadingDialog();
            }
        }
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        // Network failures of write actions are saved as offline data through UploadProcessor.
        // Each local save reports back as a SAVE_ action in onProcessSuccessResult.
        if (PatrolRequestSetting.START_ALL_PATROL == request.getActionId()) {// 开始巡查失败，保存到本地离线数据
            processLocalAction(UploadProcessor.getInstance(), UploadRequestSetting.SAVE_PATROL_ALL_START_DATA, request.getRequestData());
        } else if (PatrolRequestSetting.UPDATE_PATROL_STATUS == request.getActionId()
                || CommonRequestSetting.MULTIPART_IMG_UPLOAD_FOR_SERVICE == request.getActionId()) {// 上传离线巡更点开始时间数据,上传图片失败也存到离线数据里面
            // A failed spot start or image upload is saved offline only while the selected spot is
            // still unstarted; otherwise the retry message below is shown.
            PatrolSpotItem item = getCurItemByPosition();
            if (item != null && item.checkStatus == 0) {
                if(PatrolRequestSetting.UPDATE_PATROL_STATUS == request.getActionId()){
                    processLocalAction(UploadProcessor.getInstance(), UploadRequestSetting.SAVE_PATROL_SPOT_BEGIN_DATA, request.getRequestData());
                    return;
                }else if(CommonRequestSetting.MULTIPART_IMG_UPLOAD_FOR_SERVICE == request.getActionId()){
                    // For a failed image upload, the request data is the local path string, so a
                    // SPOT_BEGIN record is built here with that path and the current time in
                    // seconds.
                    if(request.getRequestData()!= null && !TextUtils.isEmpty((String)request.getRequestData())){//有图片路径才保存
                        //开始巡更点
                        HashMap<String, String> offLineData = new HashMap<>();
                        offLineData.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
                        offLineData.put("spotInstId", item.spotInstId);
                        offLineData.put("operType", "SPOT_BEGIN");
                        offLineData.put("userId", UserInfoPreferences.getInstance().getUserId());
                        offLineData.put("photoPath", (String)request.getRequestData());
                        offLineData.put("localCurrentTime", Long.toString(System.currentTimeMillis()/1000));
                        processLocalAction(UploadProcessor.getInstance(), UploadRequestSetting.SAVE_PATROL_SPOT_BEGIN_DATA, offLineData);
                        return;
                    }
                }
            }
          dismissLoadingDialog();//其他的情况都发这种提醒
          this.show(R.string.upload_fail_please_reply);
        } else if (PatrolRequestSetting.JUMP_PATROL_SPOT == request.getActionId()){//跳过失败保存到离线
            processLocalAction(UploadProcessor.getInstance(), UploadRequestSetting.SAVE_PATROL_SPOT_JUMP_DATA, request.getRequestData());
        }else if(PatrolRequestSetting.QUERY_PATROL_LIST_AND_SPOTLIST == request.getActionId()){
            requestPatrolRoutesDataDb();
           super.onProcessFailResult(request, response);
        }else {
            super.onProcessFailResult(request, response);
        }
    }
    
    /**
     * Shows the status tabs once the patrol has started, and writes each count from
     * statusStatistics above its title.
     */
    private void updateBottomButton() {
        if (mPatrolRouteDetail != null) {
            if (mPatrolRouteDetail.serverTime > 0) {
                findViewById(R.id.filter_layout).setVisibility(View.VISIBLE);
            }
        }
        PatrolStatusStatistics statusStatistics = mPatrolRouteDetail.statusStatistics;
        mAllTv.setText(getBottomButtonTx(statusStatistics.allNum, getString(R.string.patrol_all_num)));
        mSignedTv.setText(getBottomButtonTx(statusStatistics.hasCheckNum, getString(R.string.patrol_has_check_num)));
        mNosignTv.setText(getBottomButtonTx(statusStatistics.noCheckNum, getString(R.string.patrol_no_check_num)));
        mSkipedTv.setText(getBottomButtonTx(statusStatistics.skipedNum, getString(R.string.patrol_skiped_num)));
    }

    /**
     * Builds the number, a CR LF break, then the title, with only the number enlarged. Example:
     * for 12, the size span covers characters 0 to 2, the two digits.
     */
    private SpannableStringBuilder getBottomButtonTx(int num, String title) {
        String number = Integer.toString(num);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(number).append("\r\n").append(title);
        ssb.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.x36)), 0, number.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Resets all four tabs to grey on white, then highlights the tapped one; v must be one of the
     * tab TextViews.
     */
    private void updateBottomButtonColor(View v) {
        mAllTv.setTextColor(getResources().getColor(R.color.gray2));
        mSignedTv.setTextColor(getResources().getColor(R.color.gray2));
        mNosignTv.setTextColor(getResources().getColor(R.color.gray2));
        mSkipedTv.setTextColor(getResources().getColor(R.color.gray2));

        mAllTv.setBackgroundColor(getResources().getColor(R.color.white));
        mSignedTv.setBackgroundColor(getResources().getColor(R.color.white));
        mNosignTv.setBackgroundColor(getResources().getColor(R.color.white));
        mSkipedTv.setBackgroundColor(getResources().getColor(R.color.white));

        ((TextView)v).setTextColor(getResources().getColor(R.color.theme));
        v.setBackgroundColor(getResources().getColor(R.color.common_bg3));
    }
   
    /**
     * Runs after the route loads or the patrol starts. The NFC title button appears for quick type
     * 0 or 4 when phone NFC can be used. The sign-in entry appears for any type except -1 while
     * the expanded panel is hidden, and its click listener is attached only here.
     */
    private void showQuickCheckButton(){
        if(mPatrolRouteDetail != null){
            if((mPatrolRouteDetail.quickCheckType == 0 || mPatrolRouteDetail.quickCheckType == 4) 
                    && canUsePhoneNfc()&& mPatrolRouteDetail.serverTime > 0){
                this.initNfc();
                Button rButton = (Button)findViewById(R.id.RButton);
                rButton.setText(getString(R.string.nfc_tip));
                rButton.setVisibility(View.VISIBLE);
            }
            if(mPatrolRouteDetail.quickCheckType != -1 && mPatrolRouteDetail.serverTime > 0 
                    && (View.GONE == findViewById(R.id.signin_extend_layout).getVisibility())){
                mSigninLayout.setVisibility(View.VISIBLE);
                mSigninLayout.setOnClickListener(this);
            }
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back press is consumed while the offline-data prompt is being raised, so the screen
        // stays open until the user answers.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isNeedUploadOfflineData()) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns true and opens a non-cancelable prompt when this writable order has stored offline
     * records and the network is up. Confirming uploads them through the upload screen, and
     * declining closes this screen. Returning false lets the caller finish normally.
     */
    private boolean isNeedUploadOfflineData() {
        if (mIsWritable && !TextUtils.isEmpty(mOrderId) && NetworkUtils.isAvailableInternet(this)) {
            int count = UploadDbAdapter.getInstance().queryCountByOrder(mOrderId);
            if (count > 0) {
                ((JallatroAlertDialog.Builder) new JallatroAlertDialog.Builder(this)
                        .content(R.string.need_upload_offline_data).lbtn(R.string.cancel).rbtn(R.string.ok)
                        .listener(new OnDailogListener() {

                            @Override
                            public void onPositiveButton() {
                                createLoadingDialog(false, R.string.uploading_offline_data);
                                showLoadingDialog();

                                UploadDataActivity.goIntoUploadDataActivity(PatrolRoutesActivity.this, false, false, false, mOrderId, 6);
                            }

                            @Override
                            public void onNegativeButton() {
                                finish();
                            }
                        }).isCancelable(false))
                        .build()
                        .show();
                return true;
            }
        }
        return false;
    }
    
    public boolean isNullSpot() {
        return mPatrolRouteDetail == null || mPatrolRouteDetail.spotItems == null || mPatrolRouteDetail.spotItems.isEmpty();
    }
    
    /**
     * Returns the selected spot, or null when no spots are loaded or the stored index lies past
     * the end of the list. The index is not adjusted when the list reloads.
     */
    public PatrolSpotItem getCurItemByPosition(){
        if (isNullSpot() || (mHasChoosedSpotPosition > (mPatrolRouteDetail.spotItems.size()-1))) {
            return null;
        }
        return mPatrolRouteDetail.spotItems.get(mHasChoosedSpotPosition);
    }
}
