/*
 * A visitor pass form screen: it loads pass counts, visit reasons, ID types and the building list
 * at startup, lets the user fill visitor, vehicle, house, owner, door and time fields through pick
 * windows and date pickers, then submits in two network steps. The create button runs
 * checkReqired, then requsetVistCustInfo sends a blacklist lookup whose result decides how
 * requestCreatePass sends the create request. Typing an 11-character phone or a 15/18-character ID
 * number looks up a stored visitor and offers to prefill the form, with mRecordType keeping that
 * fill from firing a second lookup. When started with "result_code", the screen switches to
 * discharge mode and loads the visit record before the same submit path. A Bluetooth ID card
 * reader fills name and number through the mCallBack callbacks.
 */
package com.jallatro.basicservices.module.visitor.ui;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.form.listener.FormViewTextChangeListener;
import com.framework.form.listener.OnFormViewClickListener;
import com.framework.form.view.InputFormView;
import com.framework.form.view.SelectFormView;
import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.permission.PermissionCode;
import com.framework.lib.permission.PermissionUtils;
import com.framework.lib.util.BarUtils;
import com.framework.router.facade.annotation.Route;
import com.framework.view.picker.num.CustomNumPickerDialog;
import com.framework.view.picker.num.PickerEnum;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.module.owner.model.OwnerInfoEntity;
import com.jallatro.base.thridparty.ble.callback.IDCardReadCallBack;
import com.jallatro.base.thridparty.ble.model.BTCardReader;
import com.jallatro.base.thridparty.ble.model.DeviceRecorder;
import com.jallatro.base.thridparty.ble.opr.IDCardReadBleOpr;
import com.jallatro.base.view.dialog.CommonSingleChoiceWithBtnDialog;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.user.action.CustomerManangerSetting;
import com.jallatro.basicservices.module.user.logic.CustomerManagerProcessor;
import com.jallatro.basicservices.module.user.model.RoomInfo;
import com.jallatro.basicservices.module.visitor.action.VisitorSetting;
import com.jallatro.basicservices.module.visitor.logic.VisitorProcessor;
import com.jallatro.basicservices.module.visitor.model.DoorInfo;
import com.jallatro.basicservices.module.visitor.model.IDcardInfo;
import com.jallatro.basicservices.module.visitor.model.VisitorInfo;
import com.jallatro.basicservices.module.visitor.model.VisitorRequired;
import com.jallatro.basicservices.module.visitor.view.ChooseDoorsWindow;
import com.jallatro.basicservices.module.visitor.view.ChooseWindow;
import com.jallatro.basicservices.module.visitor.view.ScanProgressDialog;
import com.jallatro.basicservices.module.visitor.view.TipsDialog;
import com.jallatro.basicservices.module.visitor.view.VisitorEntranceWindow;
import com.jallatro.basicservices.util.VariantUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述: 访客申请
 */
@Route(path = "/basicservices/visitor/activity/visitor_apply", name = "访客申请")
public class VisitorActivity extends BaseActivity implements View.OnClickListener, OnFormViewClickListener {

    /**
     * Free-text fields; their typed values are read with getUserInputData when the lookup and
     * create requests are built.
     */
    private InputFormView mCustNameIf;
    private InputFormView mTelNumIf;
    private InputFormView mPidNumIf;
    private InputFormView mCarNumIf;
    private InputFormView mCarColorIf;
    private InputFormView mCarBrandIf;
    private InputFormView mPhoneNumIf;
    private InputFormView mRemarkIf;

    /**
     * Select fields keep a display text and a separate value: getUserInputTxt gives the text,
     * getUserInputData the value, and updateContentTvTxtValue(text, value) sets both.
     */
    protected SelectFormView mPidTypeSf;
    protected SelectFormView mVisitReasonSf;
    private SelectFormView mHouseSf;
    private SelectFormView mOwnerSf;
    private SelectFormView mDoorSf;
    protected SelectFormView mNumberSf;
    private SelectFormView mBeginTimeSf;
    private SelectFormView mEndTimeSf;
    private Button mCreateBtn;

    /**
     * Built on the first tap of the right title button and reused afterwards.
     */
    private VisitorEntranceWindow mEntranceWindow;

    /**
     * The type, reason and count windows are built once and reused; the house and owner windows
     * are rebuilt on every tap so they pick up the current lists.
     */
    private ChooseWindow mTypeWindow;
    private ChooseWindow mReasonWindow;
    private ChooseWindow mHouseWindow;
    private ChooseWindow mOwnerWindow;
    private ChooseWindow mNumWindow;
    private ChooseDoorsWindow mDoorWindow;

    /**
     * Filled from onProcessSuccessResult; while a list is still null, taps on the matching type,
     * reason or count field do nothing.
     */
    private ArrayList<RoomInfo> mHouseList;
    private ArrayList<RoomInfo> mOwnerList;
    protected ArrayList<RoomInfo> mTypeList;
    protected ArrayList<RoomInfo> mReasonList;
    protected ArrayList<RoomInfo> mNumList;
    /**
     * Replaced on every door response, but the door window keeps the list it was built with until
     * onActivityResult resets mDoorWindow to null.
     */
    private ArrayList<DoorInfo> mDoorList;
    /**
     * Extra data of the chosen house with "houseId" removed, later extended in requestOwner and
     * sent as the owner query; being non-null is what lets the owner window open.
     */
    private HashMap<String, String> chooseHouseMap;
    /**
     * Recreated on every blacklisted result so the dialog carries that visitor's reason and id.
     */
    private TipsDialog mBlackListTip;

    /**
     * Device choice dialog built in onScanTimeOut; its confirm listener dismisses it through this
     * field.
     */
    private CommonSingleChoiceWithBtnDialog mMacDialog = null;

    private ImageView mScanIDcard;
    /**
     * Reader operator created in initViews; every scan step in onClick, the callback and the
     * lifecycle methods goes through it.
     */
    private IDCardReadBleOpr mBleOpr;
    // 记录已选Mac地址的位置，-1为默认值
    private int mHasChoosedPosition = -1;

    /**
     * The three tips and the progress dialog are created lazily by prepareBluetooth and dropped in
     * onDestroy; mScanTip is also nulled on its own dismissal so the next prepareBluetooth makes a
     * new one.
     */
    private ScanProgressDialog mScanProgress;
    private TipsDialog mScanTip, mVistTip, mFailTip;
    /**
     * Lookup request whose result opened the visitor dialog; the confirm listener reads its data
     * to learn whether the lookup was by phone or by card.
     */
    private IRequest mVistRequest;

    /**
     * Last card read; cleared when the ID type changes or the form is reset, and its address is
     * sent as houseHoldsAddr on create.
     */
    private IDcardInfo idCard;
    /**
     * Visitor returned by the latest phone or card lookup; the dialog's confirm listener reads
     * this field, not a captured copy, so it fills with the newest result.
     */
    private VisitorInfo visitorInfo;
    private String vistLogId;
    /**
     * When non-empty it is sent as visitCheckId in the create request.
     */
    protected String mCheckId;
    /**
     * Read in initDatas and sent as organId in every lookup, list and create request.
     */
    private String communityId;
    /**
     * 0 means no auto-fill is running; the value is only non-zero inside the visitor dialog's
     * confirm listener.
     */
    private int mRecordType;//1:身份证-自动填充，2:手机-自动填充

    @Override
    protected int bindLayoutId() {
        return R.layout.visitor_create_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.title)).setText(R.string.visitor_create_title);
        // The right title button shows an add icon and opens the entrance window in onClick.
        Button rbtn = (Button) findViewById(R.id.RButton);
        rbtn.setVisibility(View.VISIBLE);
        rbtn.setCompoundDrawablesWithIntrinsicBounds(findDrawable(R.drawable.btn_nav_add_nor), null, null, null);
        rbtn.setOnClickListener(this);
        mCreateBtn = (Button) findViewById(R.id.create);

        mCustNameIf = (InputFormView) findViewById(R.id.cust_name);
        mTelNumIf = (InputFormView) findViewById(R.id.tel_num);
        mPidTypeSf = (SelectFormView) findViewById(R.id.pid_type);
        mPidNumIf = (InputFormView) findViewById(R.id.pid_num);
        mScanIDcard = (ImageView) findViewById(R.id.btn_read_id);
        mVisitReasonSf = (SelectFormView) findViewById(R.id.vistor_reason);
        mCarNumIf = (InputFormView) findViewById(R.id.car_num);
        mCarBrandIf = (InputFormView) findViewById(R.id.car_brand);
        mCarColorIf = (InputFormView) findViewById(R.id.car_color);
        mHouseSf = (SelectFormView) findViewById(R.id.house);
        mOwnerSf = (SelectFormView) findViewById(R.id.owner);
        mPhoneNumIf = (InputFormView) findViewById(R.id.phone_number);
        mDoorSf = (SelectFormView) findViewById(R.id.door);
        mNumberSf = (SelectFormView) findViewById(R.id.num);
        mBeginTimeSf = (SelectFormView) findViewById(R.id.begin_time);
        mEndTimeSf = (SelectFormView) findViewById(R.id.end_time);
        mRemarkIf = (InputFormView) findViewById(R.id.remark);

        // mCallBack is a field initialiser, so it is already set when initViews runs and can be
        // handed to the reader here.
        mBleOpr = new IDCardReadBleOpr(this);
        mBleOpr.setBleUiCallBack(mCallBack);
        // The dialog must exist before initDatas calls showLoadingDialog.
        createLoadingDialog(true, R.string.loading);
        // The same flag array is passed to checkReqired on submit, so fields marked required here
        // are the ones checked there.
        VisitorRequired[] visitorRequireds = VariantUtil.getVisitorRequireds();
        for (VisitorRequired required : visitorRequireds) {
            if (VisitorRequired.VISITOR_NAME == required) {
                mCustNameIf.updateIsRequired(true);
            } else if (VisitorRequired.TEL_NUMBER == required) {
                mTelNumIf.updateIsRequired(true);
            } else if (VisitorRequired.ID_NUMBER == required) {
                mPidNumIf.updateIsRequired(true);
            }
        }

    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        mScanIDcard.setOnClickListener(this);
        mPidTypeSf.setOnFromViewClickListener(this);
        // Preset ID type with value "1"; checkReqired's length rule and prepareBluetooth's
        // card-only check both rely on this text and value.
        mPidTypeSf.updateContentTvTxtValue("身份证", "1");
        mVisitReasonSf.setOnFromViewClickListener(this);
        mHouseSf.setOnFromViewClickListener(this);
        mOwnerSf.setOnFromViewClickListener(this);
        mDoorSf.setOnFromViewClickListener(this);
        mNumberSf.setOnFromViewClickListener(this);
        mBeginTimeSf.setOnFromViewClickListener(this);
        mEndTimeSf.setOnFromViewClickListener(this);
        mCreateBtn.setOnClickListener(this);
        mTelNumIf.addFormViewTextChangedListener(new FormViewTextChangeListener() {
            @Override
            public void beforeFormViewTextChanged(View v, CharSequence s, int start, int count, int after) {}
            @Override
            public void onFormViewTextChanged(View v, CharSequence s, int start, int before, int count) {}
            @Override
            public void afterFormViewTextChanged(View v, Editable s) {
                // Looks up a stored visitor only outside discharge mode (told by the button text),
                // when the phone is not being filled by a phone auto-fill, and at exactly 11
                // characters: typing the 11th digit sends one request, a 12th digit sends none.
                if (!findString(R.string.visitor_discharged_btn).equals(mCreateBtn.getText()) && 2 != mRecordType
                        && s.length() == 11) {
                    HashMap<String, String> vist = new HashMap<>();
                    vist.put("organId", communityId);
                    vist.put("tel", mTelNumIf.getUserInputData());
                    processNetAction(VisitorProcessor.getInstance(), VisitorSetting.GET_VIST_CUST_INFO, vist);
                }
            }
        });
        mPidNumIf.addFormViewTextChangedListener(new FormViewTextChangeListener() {
            @Override
            public void beforeFormViewTextChanged(View v, CharSequence s, int start, int count, int after) {}
            @Override
            public void onFormViewTextChanged(View v, CharSequence s, int start, int before, int count) {}
            @Override
            public void afterFormViewTextChanged(View v, Editable s) {
                // Same lookup keyed by ID number at length 15 or 18; mRecordType 1 means the
                // number is being filled from a phone lookup, so no second request is sent.
                if (!findString(R.string.visitor_discharged_btn).equals(mCreateBtn.getText()) && 1 != mRecordType
                        && ((15 == s.length() || 18 == s.length()))) {
                    HashMap<String, String> vist = new HashMap<>();
                    vist.put("organId", communityId);
                    vist.put("cardNbr", mPidNumIf.getUserInputData());
                    // The card type sent is the select field's value, preset to "1" in this
                    // method.
                    vist.put("cardType", mPidTypeSf.getUserInputData().toString());
                    processNetAction(VisitorProcessor.getInstance(), VisitorSetting.GET_VIST_CUST_INFO, vist);
                }
            }
        });
    }

    @Override
    protected void initDatas() {
        // One loading dialog covers all startup requests; the first response dismisses it.
        showLoadingDialog();
        mCheckId = getIntent().getStringExtra("extra_data2");
        String codeStr = getIntent().getStringExtra("result_code");
        // Discharge mode: the changed button text is what the text listeners and the CREATE result
        // later compare against to tell the two modes apart.
        if (codeStr != null) {// 扫描二维码
            ((TextView) findViewById(R.id.title)).setText(R.string.visitor_discharged);
            mCreateBtn.setText(R.string.visitor_discharged_btn);
            loadVisitorInfo(codeStr);
        }
        communityId = UserInfoPreferences.getInstance().getJobCommunityId();
        Map<String, Object> params = new HashMap<>();
        params.put("organId", communityId);
        // The four startup requests run together; their results are routed by action id in
        // onProcessSuccessResult, and the two DICTIONARY_INFO requests are told apart by their
        // request string.
        processNetAction(CustomerManagerProcessor.getInstance(), CustomerManangerSetting.BUILD_LIST, params);
        processNetAction(VisitorProcessor.getInstance(), VisitorSetting.DICTIONARY_INFO, "TEMPORARY_PASS");
        processNetAction(VisitorProcessor.getInstance(), VisitorSetting.DICTIONARY_INFO, "CUSTOMER_VISIT_REASON");
        processNetAction(VisitorProcessor.getInstance(), VisitorSetting.GET_PID_TYPE, "CUSTOMER_CARD_TYPE");
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.LButton) {
            finish();
        } else if (i == R.id.pid_layout) {
            if (mPidTypeSf.getUserInputData() == null) {
                show("请先选择证件类型");
            }
        } else if (i == R.id.create) {
            // A valid form first goes to the blacklist lookup; the create request is sent from
            // that lookup's result.
            if (checkReqired(VariantUtil.getVisitorRequireds())) {
                requsetVistCustInfo();
            }
        } else if (i == R.id.RButton) {
            // Three entries open the history, approval list and QR code screens.
            if (mEntranceWindow == null) {
                mEntranceWindow = new VisitorEntranceWindow(this, new VisitorEntranceWindow.OnChooseListener() {
                    @Override
                    public void goHistory() {
                        Intent in = new Intent(VisitorActivity.this, VisitorHistoryActivity.class);
                        startActivity(in);
                    }

                    @Override
                    public void goApprove() {
                        Intent in = new Intent(VisitorActivity.this, VisitorApproveListActivity.class);
                        startActivity(in);
                    }

                    @Override
                    public void goQrCode() {
                        Intent in = new Intent(VisitorActivity.this, VisitorQrcodeActivity.class);
                        startActivity(in);
                    }
                });
            }
            mEntranceWindow.showWindow(findViewById(R.id.RButton));
        } else if (i == R.id.btn_read_id) {
            // prepareBluetooth runs first and creates the dialogs and turns Bluetooth on; a scan
            // only starts when it succeeds and the reader supports BLE, is not connected and is
            // not scanning.
            if (prepareBluetooth() && mBleOpr.isSupportBle() && !mBleOpr.isConnected() && !mBleOpr.isScaning())  {
                // 开始使用设备，请求定位权限
                PermissionUtils.permission(PermissionCode.Group.LOCATION).callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        mScanProgress.setMessage("搜索设备中,请稍等...");
                        mScanProgress.show();
                        // Any loop read or scan still running is stopped before a new read starts.
                        mBleOpr.stopLoopRead();
                        mBleOpr.onStopScan();
                        mBleOpr.startReadIDCard();
                    }
                    @Override
                    public void onDenied() {
                    }
                }).request();
            }
        }
    }

    @Override
    public void onFormViewClick(View v) {
        int i = v.getId();
        if (i == R.id.pid_type) {
            // Before GET_PID_TYPE returns, the list is null and the tap is ignored.
            if (mTypeList != null) {
                if (mTypeWindow == null) {
                    mTypeWindow = new ChooseWindow(this, new ChooseWindow.OnChoosedListener() {
                        @Override
                        public void onChooseClick(Object data, Object data2) {
                            // Only a different type clears the number and the scanned card, so a
                            // read card never stays paired with another document type.
                            String currentType = mPidTypeSf.getUserInputTxt();
                            if (!currentType.equals(data)) {
                                mPidTypeSf.updateContentTvTxtValue((String) data, data2.toString());
                                mPidNumIf.updateContentTvTxtValue(null);
                                idCard = null;
                            }
                        }
                    }, findString(R.string.visitor_pid_type), mTypeList, 4);
                }
                mTypeWindow.showWindowUnderStatusBar();
            }
        } else if (i == R.id.vistor_reason) {
            if (mReasonList != null) {
                if (mReasonWindow == null) {
                    mReasonWindow = new ChooseWindow(this, new ChooseWindow.OnChoosedListener() {
                        @Override
                        public void onChooseClick(Object data, Object data2) {
                            mVisitReasonSf.updateContentTvTxtValue((CharSequence) data, data2);
                        }
                    }, findString(R.string.visitor_reason), mReasonList, 4);
                }
                mReasonWindow.showWindowUnderStatusBar();
            }

        } else if (i == R.id.num) {
            if (mNumList != null) {
                if (mNumWindow == null) {
                    mNumWindow = new ChooseWindow(this, new ChooseWindow.OnChoosedListener() {
                        @Override
                        public void onChooseClick(Object data, Object data2) {
                            mNumberSf.updateContentTvTxtValue((CharSequence) data, data2);
                        }
                    }, findString(R.string.visitor_num), mNumList, 4);
                }
                mNumWindow.showWindowUnderStatusBar();
            }

        } else if (i == R.id.house) {
            // Rebuilt on each tap with the current building list.
            showLoadingDialog();
            mHouseWindow = new ChooseWindow(this, new ChooseWindow.OnChoosedListener() {
                @Override
                public void onChooseClick(Object data, Object data2) {
                    // A new house invalidates the owner and their phone, so both are cleared
                    // before the owner list is reloaded.
                    mOwnerSf.updateContentTvTxtValue(null, null);
                    mPhoneNumIf.updateContentTvTxtValue(null, null);
                    // The house id becomes the field's value, then is removed so the rest of the
                    // map forms the owner query.
                    if (data2 != null && data2 instanceof HashMap) {
                        chooseHouseMap = (HashMap) data2;
                        mHouseSf.updateContentTvTxtValue((CharSequence) data, chooseHouseMap.get("houseId"));
                        chooseHouseMap.remove("houseId");
                        requestOwner();
                    }
                }
            }, findString(R.string.visitor_house), mHouseList, 0);
            mHouseWindow.showWindowUnderStatusBar();
            dismissLoadingDialog();
        } else if (i == R.id.owner) {
            // Rebuilt on each tap so it shows the list from the latest OWNER_QUERY response; rows
            // carry RoomInfo objects.
            mOwnerWindow = new ChooseWindow(this, new ChooseWindow.OnChoosedListener() {
                @Override
                public void onChooseClick(Object data, Object data2) {
                    if (data instanceof RoomInfo) {
                        RoomInfo info = (RoomInfo) data;
                        mOwnerSf.updateContentTvTxtValue(info.name, info.id);
                        mPhoneNumIf.updateContentTvTxtValue(info.custPhone);
                    }
                }
            }, findString(R.string.visitor_owner), mOwnerList, 3);
            // Without a chosen house there is no owner list to show.
            if (chooseHouseMap != null) {
                mOwnerWindow.showWindowUnderStatusBar();
            } else {
                show("请先选择被访房屋");
            }

        } else if (i == R.id.door) {
            showLoadingDialog();
            // The door list is fetched on every tap; the window opens from the DOOR_LIST result.
            processNetAction(VisitorProcessor.getInstance(), VisitorSetting.DOOR_LIST, communityId);
        } else if (i == R.id.begin_time) {
            new CustomNumPickerDialog(this, null, PickerEnum.YYYYMMDDHHMM, new CustomNumPickerDialog.NumPickerListener() {
                @Override
                public void timeSelectedCallBack(String year, String month, String day, String hour, String minute) {
                    // Built in the "yyyy-MM-dd HH:mm" shape that beforeNow, beforeBeginTime and
                    // afterBegin1Day parse.
                    String beginTime = year + "-" + month + "-" + day + " " + hour + ":" + minute;
                    if (beforeNow(beginTime)) {
                        show("选择时间不能早于当前时间");
                    } else {
                        mBeginTimeSf.updateContentTvTxtValue(beginTime);
                        // A new begin time clears the end time, so the end time is picked and
                        // checked again against it.
                        mEndTimeSf.updateContentTvTxtValue(null);
                    }
                }
            }, mBeginTimeSf.getUserInputTxt()).show();
        } else if (i == R.id.end_time) {
            if (TextUtils.isEmpty(mBeginTimeSf.getUserInputTxt())) {
                show(findString(R.string.visitor_begin_time_choose));
            } else {
                new CustomNumPickerDialog(this, null, PickerEnum.YYYYMMDDHHMM, new CustomNumPickerDialog.NumPickerListener() {
                    @Override
                    public void timeSelectedCallBack(String year, String month, String day, String hour, String minute) {
                        String endTime = year + "-" + month + "-" + day + " " + hour + ":" + minute;
                        // The end must be after the begin time first, then within one day of it;
                        // only a time passing both is stored.
                        if (beforeBeginTime(endTime)) {
                            show("截止时间必须大于开始时间");
                        } else {
                            if (afterBegin1Day(endTime)) {
                                show("选择时间不能超出1天");
                            } else {
                                mEndTimeSf.updateContentTvTxtValue(endTime);
                            }
                        }
                    }
                }, mEndTimeSf.getUserInputTxt()).show();
            }
        }
    }

    /**
     * Returns false only when the begin time is strictly before the given time, so an end equal to
     * the begin (10:00 and 10:00) is rejected; a parse failure leaves true and also rejects.
     */
    private boolean beforeBeginTime(String time) {
        boolean flag = true;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date parseEndTime = null;
        try {
            parseEndTime = sdf.parse(time);
            Date parseBeginTime = sdf.parse(mBeginTimeSf.getUserInputTxt());
            if (parseBeginTime.before(parseEndTime)) {
                flag = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Returns true when the given time is later than the begin time plus one calendar day: begin
     * 08:30, end 08:30 next day gives false and is accepted, 08:31 gives true and is rejected; a
     * parse failure leaves true.
     */
    private boolean afterBegin1Day(String time) {
        boolean flag = true;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date parseEndTime = null;
        try {
            parseEndTime = sdf.parse(time);
            Date parseBeginTime = sdf.parse(mBeginTimeSf.getUserInputTxt());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parseBeginTime);
            // Calendar is lenient by default, so a day-of-year past the year's end rolls into the
            // next year.
            calendar.set(Calendar.DAY_OF_YEAR,calendar.get(Calendar.DAY_OF_YEAR)+1);
            flag = parseEndTime.after(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Now is formatted and reparsed to drop seconds, so at 10:15:40 a choice of 10:15 is not
     * earlier and is accepted; a parse failure returns false and accepts the time.
     */
    private boolean beforeNow(String time) {
        boolean flag = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date parseEndTime = null;
        try {
            parseEndTime = sdf.parse(time);
            Date parseBeginTime = sdf.parse(sdf.format(new Date()));
            if (parseEndTime.before(parseBeginTime)) {
                flag = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Required fields are checked in array order and the first one reported empty stops the check;
     * after that a visit reason is needed, an end time only when a begin time is set, and the ID
     * length rule only when a number is entered.
     */
    private boolean checkReqired(VisitorRequired[] visitorRequireds) {
        // 检查必填参数
        for (VisitorRequired required : visitorRequireds) {
            if (VisitorRequired.VISITOR_NAME == required && mCustNameIf.isEmptyForTip()) { // "必须填写访客姓名"
                return false;
            } else if (VisitorRequired.TEL_NUMBER == required && mTelNumIf.isEmptyForTip()) {// 必须填写手机号
                return false;
            } else if (VisitorRequired.ID_NUMBER == required && mPidNumIf.isEmptyForTip()) { // 必须填写证件号码
                return false;
            }
        }
        if (TextUtils.isEmpty(mVisitReasonSf.getUserInputTxt())) {
            show(R.string.visitor_reason_choose);
            return false;
        } else if (!TextUtils.isEmpty(mBeginTimeSf.getUserInputTxt()) && TextUtils.isEmpty(mEndTimeSf.getUserInputTxt())) {
            show(R.string.visitor_end_time_choose);
            return false;
        } else if (!TextUtils.isEmpty(mPidNumIf.getUserInputData())) {
            // 身份证号码类型要符合要求
            if ("1".equals(mPidTypeSf.getUserInputData()) && 15 != mPidNumIf.getUserInputData().length() && 18 != mPidNumIf.getUserInputData().length()) {
                show("请输入正确的身份证号码");
                return false;
            }
        }
        return true;
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // Every response dismisses the loading dialog, whatever its action.
        dismissLoadingDialog();
        // On a non-zero code, a failed visit record load shows the message and closes the screen,
        // owner query errors stay silent, and other actions only show the message.
        if (response.getResultCode() != 0) {
            if (request.getActionId() == VisitorSetting.GET_VISITOR_INFO
                    || request.getActionId() == VisitorSetting.GET_VISI_CUST_BY_LOGID) {
                show(response.getResultDesc());
                finish();
            } else if (request.getActionId() != CustomerManangerSetting.OWNER_QUERY) {
                show(response.getResultDesc());
            }
        } else if (request.getActionId() == VisitorSetting.GET_VISITOR_INFO) {
            // Falls back to the load_visitor_fail text when the response has no description.
            String message = findString(R.string.load_visitor_fail);
            if (!TextUtils.isEmpty(response.getResultDesc())) {
                message = response.getResultDesc();
            }
            Object obj = response.getResultData();
            VisitorInfo mVisitorInfo = null;
            if (obj != null && obj instanceof VisitorInfo) {
                mVisitorInfo = (VisitorInfo) obj;
                mCustNameIf.updateContentTvTxtValue(mVisitorInfo.visitorName);
                mTelNumIf.updateContentTvTxtValue(mVisitorInfo.visitorTel);
                mCarNumIf.updateContentTvTxtValue(mVisitorInfo.visitorCarCode);
            } else {
                show(message);
                finish();
            }
        } else if (request.getActionId() == VisitorSetting.GET_VISI_CUST_BY_LOGID) {// 扫码
            // The scan result is a list and only its first visitor is used; an empty list shows
            // the message and closes, while a null result does nothing.
            if (response.getResultData() != null) {
                String msg = findString(R.string.load_visitor_fail);
                if (!TextUtils.isEmpty(response.getResultDesc())) {
                    msg = response.getResultDesc();
                }
                VisitorInfo info = null;
                ArrayList<VisitorInfo> infos = (ArrayList<VisitorInfo>) response.getResultData();
                info = infos.isEmpty() ? null : infos.get(0);

                if (info != null && info instanceof VisitorInfo) {
                    updateVisitorData(info);
                } else {
                    show(msg);
                    finish();
                }
            }
        } else if (request.getActionId() == VisitorSetting.GET_VIST_CUST_INFO) {// 根据证件号码和电话请求对应访客
            // Only status 2 offers the prefill dialog; the dialog and its listener are made once
            // and read the current visitorInfo and mVistRequest on confirm.
            if (response.getResultData() != null && response.getResultData() instanceof VisitorInfo) {
                visitorInfo = (VisitorInfo) response.getResultData();
                if (2 == visitorInfo.status) {
                    if (mVistTip == null) {
                        mVistTip = new TipsDialog(this, 3);
                        mVistTip.setOnConfirmListener(new TipsDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {

                                // The branch depends on which key the shown lookup request
                                // carried. mRecordType is set before the other field is filled, so
                                // that field's text listener sees the matching value and does not
                                // send a second lookup, and is cleared once the form is filled.
                                if (((HashMap) mVistRequest.getRequestData()).containsKey("tel")) {
                                    mRecordType = 1;
                                    mPidNumIf.updateContentTvTxtValue(visitorInfo.cardNbr);
                                } else {
                                    mRecordType = 2;
                                    mTelNumIf.updateContentTvTxtValue(visitorInfo.visitorTel);
                                }

                                updateVistForm(visitorInfo);
                                mRecordType = 0;
                            }
                        });
                    }
                    // Stored before showing, so the confirm listener sees the request that
                    // produced this result.
                    mVistRequest = request;
                    mVistTip.show();
                }
            }
        } else if (request.getActionId() == VisitorSetting.GET_BLACK_LIST_INFO) {// 根据证件号码和电话请求对应黑名单
            // Status 1 (blacklisted) warns first and still creates on confirm with the stored
            // visitor id, status 2 creates with that id at once, and any other status creates with
            // no id; a null result sends nothing.
            if (response.getResultData() != null && response.getResultData() instanceof VisitorInfo) {
                VisitorInfo info = (VisitorInfo) response.getResultData();
                if (1 == info.status) {// 黑名单
                    // A new dialog each time, so it shows this visitor's reason and id.
                    mBlackListTip = new TipsDialog(this, 2, "原因 : " + info.blackListReason);
                    mBlackListTip.setOnConfirmListener(new TipsDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            requestCreatePass(info.vistCustId);
                        }
                    });
                    mBlackListTip.show();
                } else if (2 == info.status) {
                    requestCreatePass(info.vistCustId);
                } else {
                    requestCreatePass(null);
                }
            }
        } else if (request.getActionId() == VisitorSetting.CREATE) {
            // Shows the server text and closes; outside discharge mode, when the first returned
            // visitor has isShare "1", the list is passed to the result screen with request code
            // 1.
            if (response.getResultData() != null) {
                ArrayList<VisitorInfo> list = (ArrayList<VisitorInfo>) response.getResultData();
                show(response.getResultDesc());
                finish();
                if (!findString(R.string.visitor_discharged_btn).equals(mCreateBtn.getText())
                        && "1".equals(list.get(0).isShare)) {
                    Intent in = new Intent(this, VisitorResultActivity.class);
                    in.putExtra("extra_data1", list);
                    startActivityForResult(in, 1);
                }
            }
        } else if (request.getActionId() == VisitorSetting.GET_PID_TYPE) {
            if (response.getResultData() != null) {
                mTypeList = (ArrayList<RoomInfo>) response.getResultData();
            }
        } else if (request.getActionId() == VisitorSetting.DICTIONARY_INFO) {
            if (response.getResultData() != null) {
                // The count list's first entry is preselected so the field has a value without
                // user input.
                if (request.getRequestData().equals("TEMPORARY_PASS")) {
                    mNumList = (ArrayList<RoomInfo>) response.getResultData();
                    if (mNumList != null && mNumList.size() > 0) {
                        mNumberSf.updateContentTvTxtValue(mNumList.get(0).name, mNumList.get(0).id);
                    }
                } else if (request.getRequestData().equals("CUSTOMER_VISIT_REASON")) {
                    mReasonList = (ArrayList<RoomInfo>) response.getResultData();
                }
            }
        } else if (request.getActionId() == VisitorSetting.DOOR_LIST) {
            if (response.getResultData() != null) {
                // Built once with the first door list and reused until onActivityResult resets it.
                mDoorList = (ArrayList<DoorInfo>) response.getResultData();
                if (mDoorWindow == null) {
                    mDoorWindow = new ChooseDoorsWindow(this, new ChooseDoorsWindow.OnChoosedListener() {
                        @Override
                        public void onChooseClick(Object data, Object data2) {
                            mDoorSf.updateContentTvTxtValue((CharSequence) data, data2);
                        }
                    }, findString(R.string.visitor_door), mDoorList);
                }
                // Centred on screen, offset down by the status bar height.
                mDoorWindow.showAtLocation(mCustNameIf, Gravity.CENTER, 0, BarUtils.getStatusBarHeight());
            }

        } else if (request.getActionId() == CustomerManangerSetting.BUILD_LIST) {
            if (response.getResultData() != null) {
                mHouseList = (ArrayList<RoomInfo>) response.getResultData();
            }
        } else if (request.getActionId() == CustomerManangerSetting.OWNER_QUERY) {
            if (response.getResultData() != null) {
                // Each owner becomes a RoomInfo whose id is custId parsed as int, so a non-numeric
                // custId throws NumberFormatException; that Integer value is what
                // requestCreatePass casts back.
                mOwnerList = new ArrayList<RoomInfo>();
                ArrayList<OwnerInfoEntity> resultData = (ArrayList<OwnerInfoEntity>) response.getResultData();
                for (int i = 0; i < resultData.size(); i++) {
                    RoomInfo info = new RoomInfo();
                    info.id = Integer.parseInt(resultData.get(i).custId);
                    info.name = resultData.get(i).custName;
                    info.custPhone = resultData.get(i).custPhone;
                    mOwnerList.add(info);
                }
            }
        }
    }

    /**
     * Fills a loaded visit record into the form: shared fields through updateVistForm, then times,
     * remark, count, ID number, phone and doors.
     */
    protected void updateVisitorData(VisitorInfo info) {
        if (info != null) {
            updateVistForm(info);
            if (TextUtils.isEmpty(mTelNumIf.getUserInputData())) {
                mTelNumIf.updateContentTvTxtValue(info.visitorTel);
            }
            mBeginTimeSf.updateContentTvTxtValue(info.beginTime);
            mEndTimeSf.updateContentTvTxtValue(info.endTime);
            mRemarkIf.updateContentTvTxtValue(info.vistDesc);
            if (!TextUtils.isEmpty(info.allowableNum)) {
                // The count shows with a suffix while the value stays raw: "3" shows as "3次" with
                // value "3".
                mNumberSf.updateContentTvTxtValue(info.allowableNum + "次", info.allowableNum);
            }
            mPidNumIf.updateContentTvTxtValue(info.cardNbr);
            mTelNumIf.updateContentTvTxtValue(info.visitorTel);
            // Door names and ids are joined with commas: doors A (5) and B (7) give "A,B" and
            // "5,7", no doors give two empty strings; the id string is what requestCreatePass
            // sends as doorsIds.
            StringBuffer doorsName = new StringBuffer();
            StringBuffer doorsId = new StringBuffer();
            DoorInfo door;
            if (info.visitorDoors != null && info.visitorDoors.size() > 0) {
                for (int i = 0; i < info.visitorDoors.size(); i++) {
                    door = info.visitorDoors.get(i);
                    if (i > 0) {
                        doorsName.append(",");
                        doorsId.append(",");
                    }
                    doorsName.append(door.doorName);
                    doorsId.append(door.doorSid);
                }
            }
            mDoorSf.updateContentTvTxtValue(doorsName.toString(), doorsId.toString());
        }
    }

    @NonNull
    private void updateVistForm(VisitorInfo info) {
        mCustNameIf.updateContentTvTxtValue(info.visitorName);
        mCarNumIf.updateContentTvTxtValue(info.visitorCarCode);
        mCarBrandIf.updateContentTvTxtValue(info.vistCarBrand);
        mCarColorIf.updateContentTvTxtValue(info.vistCarColor);
        if (!TextUtils.isEmpty(info.vistNoteName)) {
            mVisitReasonSf.updateContentTvTxtValue(info.vistNoteName, info.vistNote);
        }
        mPhoneNumIf.updateContentTvTxtValue(info.custPhone);
        if (!TextUtils.isEmpty(info.cardTypeValue)) {
            mPidTypeSf.updateContentTvTxtValue(info.cardType, info.cardTypeValue);
        }
        mHouseSf.updateContentTvTxtValue(info.ownAddr, info.houseId);
        mOwnerSf.updateContentTvTxtValue(info.userName, Integer.valueOf(info.custId));
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        // Owner query failures stay silent here, matching how its non-zero codes are skipped in
        // onProcessSuccessResult.
        if (request.getActionId() != CustomerManangerSetting.OWNER_QUERY) {
            super.onProcessFailResult(request, response);
        }
    }

    /**
     * Returns true only when the ID type text is the ID card type and Bluetooth can be enabled; on
     * that path it also creates the progress and tip dialogs the callbacks later use.
     */
    private boolean prepareBluetooth() {
        // 只支持身份证扫描
        String pidType = mPidTypeSf.getUserInputTxt();
        if (TextUtils.isEmpty(pidType)) {// 证件类型未选
            show("请先选择证件类型");
            return false;
        } else {
            if (!pidType.equals("身份证")) {
                show("暂时只支持身份证扫描,请手动输入");
                return false;
            } else {
                // A false result from setBleEnable asks the user to switch Bluetooth on and stops
                // the scan.
                if (!mBleOpr.setBleEnable(true)) {
                    show("请打开蓝牙功能");
                    return false;
                } else {
                    if (mScanProgress == null) {
                        mScanProgress = new ScanProgressDialog(this);
                        // Closing the progress dialog, by the user or by code, stops the device
                        // scan.
                        mScanProgress.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mBleOpr.onStopScan();
                            }
                        });
                    }
                    if (mScanTip == null) {
                        mScanTip = new TipsDialog(this, 0);
                        // Closing the no-card tip stops the loop read and drops the dialog so a
                        // fresh one is made next time.
                        mScanTip.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mBleOpr.stopLoopRead();
                                mScanTip = null;
                            }
                        });
                    }
                    if (mFailTip == null) {
                        mFailTip = new TipsDialog(this, 1);
                        mFailTip.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                    }
                    return true;
                }
            }
        }
    }

    /**
     * Blacklist lookup keyed by card, car and phone; its result, not this method, leads to
     * requestCreatePass.
     */
    protected void requsetVistCustInfo() {
        HashMap<String, String> vist = new HashMap<>();
        vist.put("organId", communityId);
        vist.put("cardNbr", mPidNumIf.getUserInputData());
        vist.put("carNbr", mCarNumIf.getUserInputData());
        vist.put("tel", mTelNumIf.getUserInputData());
        setLoadingDialogMessage("正在生成中...");
        showLoadingDialog();
        processNetAction(VisitorProcessor.getInstance(), VisitorSetting.GET_BLACK_LIST_INFO, vist);
    }

    /**
     * Builds one create request with the visit data at the top level and a single visitor entry in
     * the vistCusts array; any exception is printed and no request is sent.
     */
    private void requestCreatePass(String vistCustId) {
        JSONObject requestData = new JSONObject();
        JSONArray vistCusts = new JSONArray();
        JSONObject vist = new JSONObject();
        try {
            requestData.put("channelId", "1");
            // The house id is sent only when one is chosen.
            if (!TextUtils.isEmpty((String) mHouseSf.getUserInputData())) {
                requestData.put("houseId", mHouseSf.getUserInputData());
            }
            requestData.put("organId", communityId);
            requestData.put("userId", UserInfoPreferences.getInstance().getUserId());
            requestData.put("vistNote", mVisitReasonSf.getUserInputData());
            requestData.put("custPhone", mPhoneNumIf.getUserInputData());
            requestData.put("vistDesc", mRemarkIf.getUserInputData());
            requestData.put("beginTime", mBeginTimeSf.getUserInputData());
            requestData.put("endTime", mEndTimeSf.getUserInputData());
            requestData.put("doorsIds", mDoorSf.getUserInputData() == null ? "" : (String) mDoorSf.getUserInputData());
            // With no owner chosen, putting null removes the custId key from the JSON object.
            requestData.put("custId", mOwnerSf.getUserInputData() == null ? null : (Integer) mOwnerSf.getUserInputData());

            vist.put("custName", mCustNameIf.getUserInputData());
            vist.put("tel", mTelNumIf.getUserInputData());
            if (idCard != null && !TextUtils.isEmpty(idCard.address)) {
                vist.put("houseHoldsAddr", idCard.address);
            }
            vist.put("cardType", mPidTypeSf.getUserInputData());
            vist.put("cardNbr", mPidNumIf.getUserInputData());
            vist.put("carNbr", mCarNumIf.getUserInputData());
            vist.put("carBrand", mCarBrandIf.getUserInputData());
            vist.put("carColor", mCarColorIf.getUserInputData());
            vist.put("allowableNum", mNumberSf.getUserInputData());
            if (!TextUtils.isEmpty(vistCustId)) {
                vist.put("vistCustId", vistCustId);
            }
            vistCusts.put(vist);
            requestData.put("vistCusts", vistCusts);
            // A check id links this pass to an existing visit check; otherwise only the loading
            // text is set.
            if (!TextUtils.isEmpty(mCheckId)) {
                requestData.put("visitCheckId", mCheckId);
            } else {
                setLoadingDialogMessage("正在生成中...");
            }
            showLoadingDialog();
            processNetAction(VisitorProcessor.getInstance(), VisitorSetting.CREATE, requestData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the query after the first "?": "x?vistLogid=12&a" gives {vistLogid:"12", a:""}, and a
     * value with a further "=" keeps only the part before it; text without "?" shows an error and
     * sends nothing.
     */
    private void loadVisitorInfo(String qCodeStr) {
        if (qCodeStr.contains("?")) {
            int index = qCodeStr.indexOf("?");
            String[] datas = qCodeStr.substring(index + 1).split("&");
            HashMap<String, String> params = new HashMap<String, String>();
            String[] data;
            String key;
            for (int i = 0; i < datas.length; i++) {
                data = datas[i].split("=");
                key = data[0];
                if ("vistLogid".equals(key) && data.length > 1) {
                    vistLogId = data[1];
                }
                params.put(key, (data.length > 1) ? data[1] : "");
            }
            processNetAction(VisitorProcessor.getInstance(), VisitorSetting.GET_VISI_CUST_BY_LOGID, params);
        } else {
            show("二维码出错啦");
        }

    }

    /**
     * Adds the community and a single page of up to 999 rows to the house data and sends it as a
     * JSON string; with no house chosen the owner list is dropped instead.
     */
    private void requestOwner() {
        if (chooseHouseMap != null) {
            chooseHouseMap.put("organId", communityId);
            chooseHouseMap.put("pageLength", "999");
            chooseHouseMap.put("pageNo", "1");
            processNetAction(CustomerManagerProcessor.getInstance(), CustomerManangerSetting.OWNER_QUERY,
                    new JSONObject(chooseHouseMap).toString());
        } else {
            mOwnerList = null;
        }
    }

    /**
     * Request code 1 is the result screen: the visitor, house, owner, door and remark fields are
     * cleared and the count returns to its first entry, while ID type, reason and times are kept.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                mCustNameIf.updateContentTvTxtValue(null);
                mPidNumIf.updateContentTvTxtValue(null);
                mTelNumIf.updateContentTvTxtValue(null);
                mCarNumIf.updateContentTvTxtValue(null);
                mHouseSf.updateContentTvTxtValue(null, null);
                mOwnerSf.updateContentTvTxtValue(null, null);
                mDoorSf.updateContentTvTxtValue(null, null);
                if (mNumList != null && mNumList.size() > 0) {
                    mNumberSf.updateContentTvTxtValue(mNumList.get(0).name, mNumList.get(0).id);
                } else {
                    mNumberSf.updateContentTvTxtValue(null, null);
                }
                // Dropping the door window makes the next door tap build one from the newly
                // fetched list.
                mDoorWindow = null;
                mRemarkIf.updateContentTvTxtValue(null);
                chooseHouseMap = null;
                idCard = null;

                break;
        }
    }

    /**
     * Reader callbacks drive the dialogs and the scan button: progress while searching, connecting
     * or reading, a device list on timeout, tips on no card or failure, and the form fill on a
     * successful read.
     */
    private IDCardReadCallBack mCallBack = new IDCardReadCallBack() {

        @Override
        public void onScanTimeOut() {
            // When the scan times out with devices found, the user picks one, its address is
            // recorded and a new read starts; the scan button is re-enabled either way.
            mScanProgress.dismiss();
            final ArrayList<BluetoothDevice> bluetoothDevices = mBleOpr.onTimeOut();
            if (bluetoothDevices.size() > 0) {
                mMacDialog = new CommonSingleChoiceWithBtnDialog<BluetoothDevice>(VisitorActivity.this,
                        R.style.customTransparentDialog, new CommonSingleChoiceWithBtnDialog.
                        OnSingleChoosedListener() {
                    @Override
                    public void onConfirm(Dialog dialog, int ischeck_pos) {
                        // -1 means no row is selected yet, so the dialog stays open.
                        if (ischeck_pos == -1) {
                            show("请选择设备对应的Mac地址");
                        } else {
                            if (mMacDialog != null) {
                                mMacDialog.dismiss();
                            }
                            // 记录选择的Mac地址
                            DeviceRecorder.recordMac("iDR240XXXXX", bluetoothDevices.get(ischeck_pos).getAddress());
                            mScanProgress.show();
                            mBleOpr.startReadIDCard();
                        }
                    }
                    @Override
                    public void alreadyChoosed(Dialog dialog, int alreadyChoosedPosition) {
                        // Stored so MacAdapter marks the selected row.
                        mHasChoosedPosition = alreadyChoosedPosition;
                    }
                }, new MacAdapter(VisitorActivity.this, bluetoothDevices, R.layout.view_single_choice_tv), "请选择设备对应的Mac地址");
                mMacDialog.show();
            } else {
                show("没有搜索到,请确认识别设备开启后重试");
            }
            mScanIDcard.setEnabled(true);
        }

        @Override
        public void onErrorStopScan() {
            mScanProgress.dismiss();
            // mFailTip was created by prepareBluetooth before the scan started.
            mFailTip.show();
        }

        @Override
        public void onScaningIDCard() {
            // Dismissing the scan tip also stops the loop read through its dismiss listener.
            if (mScanTip != null) {
                mScanTip.dismiss();
            }
            // 扫描识读时
            mScanProgress.setMessage("身份识别中,请稍等...");
            mScanProgress.show();
            // The scan button stays disabled during a read until onScanIDCardInfo, onError or
            // onScanTimeOut enables it again.
            mScanIDcard.setEnabled(false);
        }

        @Override
        public void onScanIDCardInfo(BTCardReader.Info info) {
            idCard = new IDcardInfo();
            idCard.name = info.name;
            idCard.sex = info.sex;
            idCard.nation = info.nation;
            // The birthday is cut by fixed positions, first four, next two and next two
            // characters, so a string shorter than eight characters throws
            // StringIndexOutOfBoundsException.
            idCard.year = info.birthday.substring(0, 4);
            idCard.month = info.birthday.substring(4, 6);
            idCard.day = info.birthday.substring(6, 8);
            idCard.address = info.address;
            idCard.idNum = info.idNum;
            idCard.author = info.author;
            idCard.validDate = info.validDateStart + " - " + info.validDateEnd;
            idCard.image = info.image;
            idCard.cardNo = info.cardNo;

            mScanProgress.dismiss();
            show("读取信息成功");
            // Only name and number go into the form; with mRecordType at 0, a 15 or 18 character
            // number also fires the card lookup listener.
            mCustNameIf.updateContentTvTxtValue(idCard.name);
            mPidNumIf.updateContentTvTxtValue(idCard.idNum);
            mBleOpr.stopLoopRead();
            mScanIDcard.setEnabled(true);
        }

        @Override
        public void onLostBle(String name, String address) {
            // A lost connection clears the recorded device.
            DeviceRecorder.recordMac(null, null);
        }

        @Override
        public void onError(String tip) {
            mScanProgress.dismiss();
            mScanIDcard.setEnabled(true);
            show(tip);
        }

        @Override
        public void onConnectedBLe(String name, String address) {
            // The stored name and address are checked; the connected device is recorded when the
            // name lacks the fixed prefix or the address is not six colon-separated hex pairs.
            String[] deviceInfo = DeviceRecorder.getMac();
            String pattern = "^([0-9a-fA-F]{2})(([:][0-9a-fA-F]{2}){5})$";
            // 确认设备连接成功时，需要校验是否记录的有Mac地址，否则记录
            if (-1 == deviceInfo[0].indexOf("iDR240") || !deviceInfo[1].matches(pattern)) {
                DeviceRecorder.recordMac(name, address);
            }
            mScanProgress.setMessage("设备连接中,请稍等...");
            mScanProgress.show();
        }

        @Override
        public void noIDCard() {
            // The no-card tip shows only if it has not been dismissed and dropped.
            mScanProgress.dismiss();
            if (mScanTip != null) {
                mScanTip.show();
            }
        }

        @Override
        public void onStartScan() {
            mScanProgress.setMessage("搜索设备中,请稍等...");
            mScanProgress.show();
        }
    };

    /**
     * Rows show a 1-based number and the address, position 0 giving "1. " plus the address, with a
     * marker on the row at mHasChoosedPosition.
     */
    private class MacAdapter extends CommonAdapter<BluetoothDevice> {

        public MacAdapter(Context context, List<BluetoothDevice> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, BluetoothDevice item, int position) {
            helper.setText(R.id.toast_tv, (position + 1) + ". " + item.getAddress());
            if (position == mHasChoosedPosition) {
                (helper.getView(R.id.select_iv)).setVisibility(View.VISIBLE);
            } else {
                (helper.getView(R.id.select_iv)).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Releases the reader once back navigation has been handled.
        mBleOpr.clear();
    }

    @Override
    public void onDestroy() {
        // Releases the reader and drops the dialog references so the callbacks no longer use them.
        super.onDestroy();;
        mBleOpr.clear();
        mScanTip = null;
        mFailTip = null;
        mBlackListTip = null;
        mScanProgress = null;
    }

}
