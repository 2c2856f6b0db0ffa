/*
 * Lets staff register a received parcel. The station is picked through SelectExpressNetActivity,
 * the tracking code is typed or scanned, and the recipient's phone, name and address are entered
 * before a RECEIVE_EXPRESS request is sent. Typing an 11-character phone number starts an address
 * lookup; its results prefill the name and address and feed a dialog of alternative houses. The
 * chosen station travels as the tag of expressLatnTv. The house list lives in the houseInfo field,
 * which is shared by the lookup, the touch listener and the dialog's adapter. Both network replies
 * arrive in onProcessSuccessResult and are told apart by action id.
 */
package com.jallatro.basicservices.module.express.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.common.ui.CustomCaptureActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.express.action.ExpressSetting;
import com.jallatro.basicservices.module.express.logic.ExpressProcessor;
import com.jallatro.basicservices.module.express.model.ExpressLatnInfo;
import com.jallatro.basicservices.module.express.model.HouseInfo;
import com.jallatro.basicservices.module.express.model.ReceiveExpress;
import com.jallatro.basicservices.module.express.view.SelectReceiverAddressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 快递收件界面
 */
@Route(path = "/basicservices/express/activity/receive_express", name = "快递收件")
public class ReceiveExpressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * expressOrderTv holds the tracking code. expressSaveNumTv is sent as assignedCode and
     * visitorCarTv as expressDesc.
     */
    private EditText expressReceiveTelTv, expressReceiveNameTv, expressSaveNumTv, visitorCarTv, expressOrderTv, expressReceiveAddrTv;
    /**
     * Shows the chosen station's name. Its tag carries the ExpressLatnInfo that submission reads,
     * so the tag stays null until a station is picked.
     */
    private TextView expressLatnTv;

    private SelectReceiverAddressDialog mHouseInfoDialog;
    /**
     * Houses returned by the phone lookup. The list is only cleared and refilled, never
     * reassigned, and it is the list handed to the dialog's adapter. Its size also decides whether
     * touching the address field opens the dialog.
     */
    private List<HouseInfo> houseInfo = new ArrayList<>();

    @Override
    protected int bindLayoutId() {
        return R.layout.receive_express_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TextView titleTv = (TextView) findViewById(R.id.title);
        titleTv.setText(R.string.express_receive);
        expressLatnTv = (TextView) findViewById(R.id.express_net_select_tv);
        expressOrderTv = (EditText) findViewById(R.id.express_order_tv);
        expressSaveNumTv = (EditText) findViewById(R.id.express_save_num_tv);
        visitorCarTv = (EditText) findViewById(R.id.visitor_car_tv);
        expressReceiveTelTv = (EditText) findViewById(R.id.express_receive_tel_tv);
        expressReceiveNameTv = (EditText) findViewById(R.id.express_receive_name_tv);
        expressReceiveAddrTv = (EditText) findViewById(R.id.express_receive_addr_tv);
        // The dialog's adapter is built over the houseInfo list itself, and the item listener
        // passed to the dialog reads the picked house back from the row.
        ChoiceHouseAddrAdapter mChoiceHouseAddrAdapter = new ChoiceHouseAddrAdapter(this, houseInfo, R.layout.single_choice_tv);
        mHouseInfoDialog = new SelectReceiverAddressDialog(this, mOnItemClickListener, mChoiceHouseAddrAdapter);
        // Created once here. onClick sets its text and shows it, and onProcessSuccessResult hides
        // it.
        createLoadingDialog(true, R.string.submiting);
    }

    @Override
    protected void initEvents() {
        expressReceiveTelTv.addTextChangedListener(mTextWatcher);
        // While lookup results exist, touching the address field opens the house dialog instead of
        // editing the field.
        expressReceiveAddrTv.setOnTouchListener(mOnTouchListener);
        findViewById(R.id.btn_scan).setOnClickListener(this);
        findViewById(R.id.LButton).setOnClickListener(this);
        findViewById(R.id.select_latn).setOnClickListener(this);
        findViewById(R.id.commit_receive_express).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_scan) {//二维码扫描
            // The scan result comes back through onActivityResult under the scan screen's request
            // code and lands in expressOrderTv.
            CustomCaptureActivity.navigation(this, findString(R.string.express_receive_scan), null, false, true);
        } else if (id == R.id.LButton) {//返回
            finish();
        } else if (id == R.id.select_latn) {//选择快递网点
            // The picked station comes back under SelectExpressNetActivity.REQUEST_CODE and is
            // stored in both the text and the tag of expressLatnTv.
            SelectExpressNetActivity.startActivityForResult(this);
        } else if (id == R.id.commit_receive_express) {
            // When isDoubleRequest reports true, the tap is dropped before any field is read.
            if (isDoubleRequest()) {
                return;
            }
            Object obj = expressLatnTv.getTag();
            // If no station has been chosen there is no tag, and the tap does nothing without
            // showing any message.
            if (obj == null || !(obj instanceof ExpressLatnInfo)) {
                return;
            }
            ExpressLatnInfo info = (ExpressLatnInfo) obj;
            ReceiveExpress mReceiveExpress = new ReceiveExpress();
            String communityCode = UserInfoPreferences.getInstance().getJobCommunityId();
            String expressParCode = info.expressParCode;
            String expressCompanyCode = info.expressCompanyCode;
            String expressCompanyName = info.expressCompanyName;
            String expressReceiveTel = expressReceiveTelTv.getText().toString();
            String expressReceiveName = expressReceiveNameTv.getText().toString();
            String expressSaveNum = expressSaveNumTv.getText().toString();
            String visitorCar = visitorCarTv.getText().toString();
            String expressCode = expressOrderTv.getText().toString();
            String expressReceiveAddress = expressReceiveAddrTv.getText().toString();
            // The checks run in order, and only the first failure is shown. For example, with
            // every code filled and a ten-digit phone, the wrong-number message appears. Name,
            // storage number, car and address may all be left empty.
            if (TextUtils.isEmpty(communityCode)) {
                show("项目ID不能为空");
            } else if (TextUtils.isEmpty(expressCode)) {
                show("快递条编码不能为空");
            } else if (TextUtils.isEmpty(expressParCode)) {
                show("快递公司编码不能为空");
            } else if (TextUtils.isEmpty(expressCompanyCode)) {
                show("快递站点编码不能为空");
            } else if (TextUtils.isEmpty(expressCompanyName)) {
                show("快递网点名称不能为空");
            } else if (TextUtils.isEmpty(expressReceiveTel)) {
                show("收件人电话不能为空");
            } else if (expressReceiveTel.length() != 11) {
                show("请输入正确的手机号");
            } else {
                // The station's expressParCode is sent as expressCompanyCode and its
                // expressCompanyCode as companyNodeCode, matching the labels of the checks above.
                // The car field goes out as expressDesc.
                mReceiveExpress.communityId = communityCode;
                mReceiveExpress.fromCode = "1";
                mReceiveExpress.expressCompanyCode = expressParCode;
                mReceiveExpress.companyNodeCode = expressCompanyCode;
                mReceiveExpress.expressCompanyName = expressCompanyName;
                mReceiveExpress.expressReceiveTel = expressReceiveTel;
                mReceiveExpress.expressReceiveName = expressReceiveName;
                mReceiveExpress.assignedCode = expressSaveNum;
                mReceiveExpress.expressDesc = visitorCar;
                mReceiveExpress.expressCode = expressCode;
                mReceiveExpress.expressReceiveAddress = expressReceiveAddress;
                // The request is issued before the dialog is shown. The reply is handled in
                // onProcessSuccessResult, which dismisses the dialog.
                receiveExpress(mReceiveExpress);
                setLoadingDialogMessage(R.string.submiting);
                showLoadingDialog();
            }
        }
    }

    private void receiveExpress(ReceiveExpress mReceiveExpress) {
        // Flattens the ReceiveExpress fields into string parameters for ExpressProcessor under
        // RECEIVE_EXPRESS. Optional fields left blank are sent as empty strings, since
        // getText().toString() yields "".
        Map<String, String> param = new HashMap<>();
        param.put("expressCode", mReceiveExpress.expressCode);
        param.put("fromCode", mReceiveExpress.fromCode);
        param.put("expressCompanyCode", mReceiveExpress.expressCompanyCode);
        param.put("companyNodeCode", mReceiveExpress.companyNodeCode);
        param.put("expressCompanyName", mReceiveExpress.expressCompanyName);
        param.put("expressReceiveTel", mReceiveExpress.expressReceiveTel);
        param.put("expressReceiveName", mReceiveExpress.expressReceiveName);
        param.put("expressReceiveAddress", mReceiveExpress.expressReceiveAddress);
        param.put("communityId", mReceiveExpress.communityId);
        param.put("assignedCode", mReceiveExpress.assignedCode);
        param.put("expressDesc", mReceiveExpress.expressDesc);
        processNetAction(ExpressProcessor.getInstance(), ExpressSetting.RECEIVE_EXPRESS, param);
    }

    /**
     * Asks the server for the houses tied to a phone number. The reply lands in the
     * GET_ADDR_INFO_BY_TEL branch of onProcessSuccessResult.
     */
    private void getAddrByTel(String tel) {
        Map<String, String> param = new HashMap<>();
        param.put("expressReceiveTel", tel);
        processNetAction(ExpressProcessor.getInstance(), ExpressSetting.GET_ADDR_INFO_BY_TEL, param);
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // The dialog is dismissed for every action, including the address lookup, which never
        // showed it.
        dismissLoadingDialog();
        if (request.getActionId() == ExpressSetting.RECEIVE_EXPRESS) {
            // A result code of 0 means success and the activity closes. Any other code shows the
            // server's description and keeps the form for another try.
            if (response.getResultCode() == 0) {
                show(R.string.opt_success);
                finish();
            } else {
                show(response.getResultDesc());
            }
        } else if (request.getActionId() == ExpressSetting.GET_ADDR_INFO_BY_TEL) {
            // Old houses are dropped before the reply is read. A failed or empty lookup therefore
            // leaves the list empty and the address field editable.
            houseInfo.clear();
            if (response.getResultCode() == 0) {
                Object obj = response.getResultData();
                if (obj != null && (obj instanceof List)) {
                    List<HouseInfo> infos = (List<HouseInfo>) obj;
                    // The first house prefills name and address, and all houses stay available in
                    // the dialog. The address field's tag is set only when a house is picked in
                    // the dialog, not here.
                    if (infos != null && infos.size() > 0) {
                        if (expressReceiveNameTv != null) {
                            expressReceiveNameTv.setText(infos.get(0).name);
                        }
                        expressReceiveAddrTv.setText(infos.get(0).houseName);
                        houseInfo.addAll(infos);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requsetCode, int resultCode, Intent data) {
        super.onActivityResult(requsetCode, resultCode, data);
        // Both branches need data, so a screen that returns no Intent is ignored.
        if (data != null) {
            // 8738: request code of the scan screen
            if (requsetCode == 8738) {
                if (resultCode == RESULT_OK) {
                    String result = data.getStringExtra("result_code");
                    if (!TextUtils.isEmpty(result)) {
                        expressOrderTv.setText(result);
                    } else {
                        show("扫描结果为空");
                    }
                }
            }
            if (requsetCode == SelectExpressNetActivity.REQUEST_CODE) {
                if (resultCode == RESULT_OK) {
                    // The station is read from the expressLatnInfo extra that
                    // SelectExpressNetActivity returns. Setting the tag is what later lets
                    // submission pass its first check.
                    ExpressLatnInfo expressLatnInfo = (ExpressLatnInfo) data.getSerializableExtra("expressLatnInfo");
                    expressLatnTv.setText(expressLatnInfo.expressCompanyName);
                    expressLatnTv.setTag(expressLatnInfo);
                }
            }
        }
    }

    /**
     * Handles a pick in the house dialog. It reads the HouseInfo that ChoiceHouseAddrAdapter
     * tagged on the row's TextView, shows its house name, keeps it as the field's tag and closes
     * the dialog.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            View tempView = view.findViewById(R.id.toast_tv);
            Object tag = tempView.getTag();
            if (tag != null && tag instanceof HouseInfo) {
                HouseInfo mHouseInfo = (HouseInfo) tag;
                expressReceiveAddrTv.setText(mHouseInfo.houseName);
                expressReceiveAddrTv.setTag(mHouseInfo);
                if (mHouseInfoDialog != null && mHouseInfoDialog.isShowing()) {
                    mHouseInfoDialog.dismiss();
                }
            }
        }
    };

    /**
     * Returning true consumes the touch, so while houses are known the field opens the dialog
     * instead of taking focus. With no houses it returns false and the field behaves normally.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean b = false;
            if (houseInfo.size() > 0) {
                mHouseInfoDialog.show();
                b = true;
            }
            return b;
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Runs after every edit of the phone field. Houses are cleared at once, and a lookup is
        // sent only when the text is exactly 11 characters. Typing the eleventh digit sends a
        // query; a twelfth clears the list without sending one.
        @Override
        public void afterTextChanged(Editable s) {
            houseInfo.clear();
            String phone = expressReceiveTelTv.getText().toString();
            if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                getAddrByTel(phone);
            }
        }
    };

    /**
     * Row adapter for the house dialog, shown with the single_choice_tv layout.
     */
    public class ChoiceHouseAddrAdapter extends CommonAdapter<HouseInfo> {

        private Context mContext;

        public ChoiceHouseAddrAdapter(Context context, List<HouseInfo> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
            mContext = context;
        }

        /**
         * Tags the TextView with its HouseInfo so that mOnItemClickListener can recover the row's
         * house.
         */
        @Override
        public void convert(ViewHolder helper, HouseInfo item, int position) {
            TextView tv = (TextView) helper.getView(R.id.toast_tv);
            tv.setTag(item);
            tv.setText(item.houseName);
        }
    }
}
