/*
 * Customer lookup screen with two ways to search: type a phone number and/or name, or pick a
 * building and then a unit and house from dialogs filled by network requests. The query button
 * sends a house query or a phone/name query and opens a result, list or direct-order screen
 * depending on the reply. Text watchers keep the two ways apart by clearing the other side's
 * fields and the ids held in mQueryParams. The chosen positions are remembered so a reopened
 * dialog can pre-check the earlier choice. backFlag marks a house returned from
 * SearchUnitHomeActivity, whose positions are then looked up by id. All network replies come back
 * to onProcessSuccessResult and are dispatched there by action id.
 */
package com.jallatro.basicservices.module.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.jallatro.base.base.BaseFragmentActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.module.owner.action.OrganInfoRequestSetting;
import com.jallatro.base.module.owner.logic.OrganInfoProcessor;
import com.jallatro.base.module.owner.model.BuildingInfo;
import com.jallatro.base.module.owner.model.UnitHouseInfo;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.user.action.CustomerManangerSetting;
import com.jallatro.basicservices.module.user.logic.CustomerManagerProcessor;
import com.jallatro.basicservices.module.user.model.HouseCustomerInfo;
import com.jallatro.basicservices.module.user.model.OwnerQueryParams;
import com.jallatro.basicservices.module.user.model.PhoneNameCustomerInfo;
import com.jallatro.basicservices.module.user.view.BuildingSelectDialog;
import com.jallatro.basicservices.module.user.view.UnitRoomSelectDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registered with the router under this path, so other modules can open this screen by path.
 */
@Route(path = "/basicservices/user/activity/owner_query", name = "客户查询")
public class OwnerQueryActivity extends BaseFragmentActivity {
    private TextView mTitleTv, mSelectBuildingTv, mUnitHomeNameTv, mQueryTv;
    private Button mBackBtn;
    private LinearLayout mBuildingLl, mUnitHouseLl;
    private EditText mPhoneEt, mNameEt;
    /**
     * Holds buildId, unitId and houseId from the pickers, plus phone, name and communityId, which
     * are filled in when the query is sent. A non-empty houseId selects the house query.
     */
    private OwnerQueryParams mQueryParams = new OwnerQueryParams();
    /**
     * A value of -1 means nothing is selected; otherwise each is an index into the lists of the
     * latest building or unit/room reply.
     */
    private int selectBuildPos = -1, selectUnitPos = -1, selectHousePos = -1;
    /**
     * Set only after a house comes back through onActivityResult; clearParams resets it.
     */
    private boolean backFlag = false;

    public void setSelectUnitPos(int selectUnitPos) {
        this.selectUnitPos = selectUnitPos;
    }

    public void setSelectHousePos(int selectHousePos) {
        this.selectHousePos = selectHousePos;
    }

    public int getSelectUnitPos() {
        return selectUnitPos;
    }

    public int getSelectHousePos() {
        return selectHousePos;
    }

    public void setSelectBuildPos(int selectBuildPos) {
        this.selectBuildPos = selectBuildPos;
    }

    public int getSelectBuildPos() {
        return selectBuildPos;
    }
    @Override
    protected int bindLayoutId() {
        return R.layout.owner_query_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mTitleTv = findViewById(R.id.title);
        mBackBtn = findViewById(R.id.LButton);
        mBuildingLl = findViewById(R.id.building_ll);
        mUnitHouseLl = findViewById(R.id.unit_house_ll);
        mSelectBuildingTv = findViewById(R.id.select_building_tv);
        mUnitHomeNameTv = findViewById(R.id.unit_home_name_tv);
        mQueryTv = findViewById(R.id.query_tv);
        mPhoneEt = findViewById(R.id.phone_et);
        mNameEt = findViewById(R.id.name_et);
        createLoadingDialog(true, R.string.data_searching);
    }


    @Override
    protected void initEvents() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mBuildingLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty building label means the selection was cleared, so the old position is
                // dropped so that no stale entry is pre-checked.
                if(TextUtils.isEmpty(mSelectBuildingTv.getText().toString().trim())){
                    selectBuildPos = -1;
                }
                showLoadingDialog();
                // The building list arrives in onProcessSuccessResult under BUILDING_LIST, which
                // shows the picker.
                processNetAction(OrganInfoProcessor.getInstance(), OrganInfoRequestSetting.BUILDING_LIST, null);
            }
        });
        mUnitHouseLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the id and the visible label must be present. Either one missing gives the
                // same prompt to choose a building first.
                if (TextUtils.isEmpty(mQueryParams.buildId)) {
                    show(R.string.choose_house_building_tip);
                } else if (TextUtils.isEmpty(mSelectBuildingTv.getText().toString().trim())) {
                    show(R.string.choose_house_building_tip);
                } else {
                    // Same reset for the unit and house positions when the house label has been
                    // cleared.
                    if(TextUtils.isEmpty(mUnitHomeNameTv.getText().toString().trim())){
                        selectUnitPos = -1;
                        selectHousePos = -1;
                    }
                    showLoadingDialog();
                    // The unit/room list for the chosen building comes back under UNIT_ROOM_LIST.
                    processNetAction(OrganInfoProcessor.getInstance(), OrganInfoRequestSetting.UNIT_ROOM_LIST, mQueryParams.buildId);
                }
            }
        });
        mQueryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = mPhoneEt.getText().toString().trim();
                String name  = mNameEt.getText().toString().trim();
                //电话号码为空并且姓名为空并且选择的房间信息为空
                if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(name) && TextUtils.isEmpty(mQueryParams.houseId)) {
                    show(findString(R.string.input_phone_or_house));
                } else if (!TextUtils.isEmpty(phone) && (phone.length() < 4 || phone.length() > 20)) {
                    show(findString(R.string.input_right_phone));
                } else {
                    // The organization id sent to the server is the job community id from the
                    // stored user preferences.
                    mQueryParams.communityId = UserInfoPreferences.getInstance().getJobCommunityId();
                    mQueryParams.phone = phone;
                    mQueryParams.name = name;
                    showLoadingDialog();
                    Map<String, Object> params = new HashMap<>();
                    params.put("organId", mQueryParams.communityId);
                    // Only page "0" is requested; no further pages are fetched here.
                    params.put("pageNo", "0");
                    //选择了房间信息
                    if(!TextUtils.isEmpty(mQueryParams.houseId)){
                        params.put("houseId", mQueryParams.houseId);
                        processNetAction(CustomerManagerProcessor.getInstance(), CustomerManangerSetting.HOUSE_QUERY_CUSTOMER, new JSONObject(params).toString());
                    }else{//没有选择房间信息并且输入了电话号码或者姓名
                        params.put("custPhone", mQueryParams.phone);
                        params.put("custName", mQueryParams.name);
                        processNetAction(CustomerManagerProcessor.getInstance(), CustomerManangerSetting.PHONE_NAME_QUERY_CUSTOMER, new JSONObject(params).toString());
                    }
                }
            }
        });

        mPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only non-empty text clears the house selection. Because the building watcher
                // writes "" here, that write does not fire back and clear the building again.
                if (!TextUtils.isEmpty(s)) {
                    // Emptying the building label leaves its own watcher idle, since that watcher
                    // also acts only on non-empty text.
                    mSelectBuildingTv.setText("");
                    mUnitHomeNameTv.setText("");
                    clearParams();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    mSelectBuildingTv.setText("");
                    mUnitHomeNameTv.setText("");
                    clearParams();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mSelectBuildingTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A newly picked building wipes phone, name, house label and all ids. The phone
                // and name watchers ignore the "" they receive, so the wipe does not loop.
                if (!TextUtils.isEmpty(s)) {
                    mPhoneEt.setText("");
                    mNameEt.setText("");
                    mUnitHomeNameTv.setText("");
                    clearParams();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initDatas() {
        // The title comes from the "extra_menu_name" extra when present; otherwise the default
        // owner-query string is used.
        String name = null;
        if (getIntent().getExtras() != null){
            name = getIntent().getExtras().getString("extra_menu_name");
        }

        if (TextUtils.isEmpty(name)){
            name = findString(R.string.owner_query);
        }

        mTitleTv.setText(name);
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // The loading dialog is dismissed for every reply, before any branch can return early.
        dismissLoadingDialog();
        // A non-zero result code only shows the server's description; no screen is opened.
        if (response.getResultCode() != 0) {
            show(response.getResultDesc());
        } else if (request.getActionId() == CustomerManangerSetting.HOUSE_QUERY_CUSTOMER) {
            HouseCustomerInfo houseCustmoerInfo = (HouseCustomerInfo) response.getResultData();
            List<HouseCustomerInfo.DataBean.ResultListBean> tempList = houseCustmoerInfo.data.resultList;
            // Customers found for the house open QueryResultActivity with the house id; none found
            // opens DirectCreateOrderActivity with no prefilled data.
            if (tempList != null && tempList.size() > 0) {
                QueryResultActivity.start(this, mQueryParams.houseId, houseCustmoerInfo.data);
            } else {
                DirectCreateOrderActivity.start(this);
            }
        } else if (request.getActionId() == CustomerManangerSetting.PHONE_NAME_QUERY_CUSTOMER) {
            PhoneNameCustomerInfo phoneCustomerInfo = (PhoneNameCustomerInfo) response.getResultData();
            List<PhoneNameCustomerInfo.DataBean.ResultListBean> resultList = phoneCustomerInfo.data.resultList;
            if (resultList != null && resultList.size() > 0) {
                // Routing for a phone/name query: when a name was given, the full list opens keyed
                // by that name. Phone only with exactly one match opens that single customer.
                // Phone only with several matches opens CustomerListActivity.
                if (!TextUtils.isEmpty(mQueryParams.name)) {
                    QueryResultActivity.start(this, mQueryParams.name, resultList);
                } else if (resultList.size() == 1) {
                    QueryResultActivity.start(this, mQueryParams.phone, resultList.get(0));
                } else {
                    CustomerListActivity.start(this, resultList);
                }
            } else {
                // With no match, the phone and name entered carry over into the direct-order
                // screen.
                DirectCreateOrderActivity.start(this, mQueryParams.phone, mQueryParams.name);
            }
        } else if (request.getActionId() == OrganInfoRequestSetting.BUILDING_LIST) {
            if(response.getResultData()==null) {
                return;
            }
            BuildingInfo buildingBean = (BuildingInfo) response.getResultData();
            List<BuildingInfo.BuildBean> data = buildingBean.data;
            if(data == null || data.size() == 0){
                show(findString(R.string.no_building));
                return;
            }
            // Pre-checks the building picked last time so the dialog opens with it marked.
            if(selectBuildPos != -1){
                data.get(selectBuildPos).isCheck = true;
            }
            BuildingSelectDialog dialog = new BuildingSelectDialog(this,data);
            dialog.setOnBuildItemClickListener(new BuildingSelectDialog.OnBuildItemClickListener() {
                @Override
                public void onClick(BuildingInfo.BuildBean buildBean) {
                    // Setting the label first fires the building watcher, whose clearParams
                    // empties the ids. buildId is assigned after that, so it survives; with these
                    // two lines swapped it would be wiped.
                    mSelectBuildingTv.setText(buildBean.buildName);
                    mQueryParams.buildId = buildBean.buildId;
                }
            });
            dialog.showDialog(getSupportFragmentManager());
        } else if(request.getActionId() == OrganInfoRequestSetting.UNIT_ROOM_LIST){
            if(response.getResultData() == null) {
                return;
            }
            UnitHouseInfo unitHouseInfo = (UnitHouseInfo) response.getResultData();
            List<UnitHouseInfo.UnitBean> listUnit = unitHouseInfo.data;
            if(listUnit == null || listUnit.size() == 0){
                show(findString(R.string.building_no_unit));
                return;
            }
            // Copies each unit's id and name onto its houses, so a picked house can supply its
            // unitId on its own in the click handler below.
            for(UnitHouseInfo.UnitBean unitBean: listUnit){
                for(UnitHouseInfo.UnitBean.HouseBean houseBean:unitBean.houseList){
                    houseBean.unitId = unitBean.getUnitId();
                    houseBean.unitName = unitBean.getUnitName();
                }
            }
            // After a search return only ids are known, so the unit index is found by unitId and
            // the house index inside that unit by houseId.
            if(backFlag){
                int i;
                for(i = 0;i<listUnit.size();i++){
                    UnitHouseInfo.UnitBean unitBean = listUnit.get(i);
                    if(mQueryParams.unitId.equals(unitBean.getUnitId())){
                        selectUnitPos = i;
                        break;
                    }
                }
                UnitHouseInfo.UnitBean unitBean = listUnit.get(selectUnitPos);
                unitBean.isCheck = true;
                List<UnitHouseInfo.UnitBean.HouseBean> houseList = unitBean.houseList;
                for(i = 0;i<houseList.size();i++){
                    UnitHouseInfo.UnitBean.HouseBean houseBean = houseList.get(i);
                    if(mQueryParams.houseId.equals(houseBean.houseId)){
                        selectHousePos = i;
                        break;
                    }
                }
                houseList.get(selectHousePos).isCheck =true;
            }else if(selectUnitPos != -1){
                UnitHouseInfo.UnitBean unitBean = listUnit.get(selectUnitPos);
                unitBean.isCheck = true;
                if(selectHousePos != -1){
                    unitBean.houseList.get(selectHousePos).isCheck = true;
                }
            }
            UnitRoomSelectDialog unitRoomSelectDialog = new UnitRoomSelectDialog(this,listUnit);
            unitRoomSelectDialog.setOnHouseItemClickListener(new UnitRoomSelectDialog.OnHouseItemClickListener() {
                @Override
                public void onClick(UnitHouseInfo.UnitBean.HouseBean houseBean) {
                    // The house label has no watcher, so setting it before the ids clears nothing.
                    mUnitHomeNameTv.setText(houseBean.houseInfo);
                    mQueryParams.houseId = houseBean.houseId;
                    mQueryParams.unitId = houseBean.unitId;
                }
            });
            unitRoomSelectDialog.showDialog(getSupportFragmentManager());
        }
    }

    /**
     * Empty strings count as "not selected" in the TextUtils.isEmpty checks. The stored positions
     * are left alone; they are reset in the click handlers when a label is empty.
     */
    private void clearParams(){
        mQueryParams.buildId = "";
        mQueryParams.unitId = "";
        mQueryParams.houseId = "";
        backFlag = false;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code SEARCH_REQUEST_CODE with RESULT_OK and non-null data is handled. The unit id comes in
        // its own extra, "putUnitId", separate from the house bean.
        if (data != null) {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case SearchUnitHomeActivity.SEARCH_REQUEST_CODE:
                        UnitHouseInfo.UnitBean.HouseBean houseBean = (UnitHouseInfo.UnitBean.HouseBean) data.getSerializableExtra("putHouseBean");
                        mUnitHomeNameTv.setText(houseBean.houseInfo);
                        // backFlag is set so that the next UNIT_ROOM_LIST reply finds the unit and
                        // house positions by id rather than by the stored indexes.
                        mQueryParams.unitId  = data.getStringExtra("putUnitId");
                        mQueryParams.houseId = houseBean.houseId;
                        backFlag = true;
                        break;
                }
            }
        }
    }
}
