/*
 * Shows a grid of service templates for one organization and opens order creation for the tapped
 * template. The organization id comes from the extras, or from the user's job community id when
 * absent. The list is queried from the server when online and from the local store when offline. A
 * server failure also falls back to the local query. A server success for the user's own community
 * is re-read through the local query, while another organization's list is shown straight from the
 * response. For business type 41 with template dif id "571", a tap first opens a scanner. The
 * scanned code drives a device-detail query, and that device is attached to the extras before
 * navigating.
 */
package com.jallatro.order.module.order.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.NetworkUtils;
import com.framework.router.facade.annotation.Route;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.common.ui.CustomCaptureActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.utils.NavigateUtil;
import com.jallatro.order.R;
import com.jallatro.order.module.device.action.DeviceSetting;
import com.jallatro.order.module.device.logic.DeviceProcessor;
import com.jallatro.order.module.device.model.DeviceInfo;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.adapter.TemplateAdapter;
import com.jallatro.order.module.order.logic.OrderProcessorV2;
import com.jallatro.order.module.order.model.ServiceTemplateInfoV2;
import com.jallatro.order.module.order.util.OrderOperUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@Route(name = "工单录入-服务列表", path = "/order/order/activity/order_template")
public class OrderTemplateListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private GridView mGridView;
    /**
     * Null when the extras lack "organ_id"; initDatas then replaces an empty value with the job
     * community id.
     */
    private String mOrganId;
    /**
     * Bundle.getInt returns 0 when "busi_type" is missing, so the scan branch in onItemClick needs
     * an explicit 41.
     */
    private int mBusiType;
    private ArrayList<ServiceTemplateInfoV2> mServiceTemplateData;
    /**
     * Remembers which template was tapped before scanning, because the device-detail result
     * arrives later with no position of its own.
     */
    private int mSelectedPosition;

    @Override
    protected int bindLayoutId() {
        return R.layout.activity_order_template_list;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mGridView = (GridView) findViewById(R.id.module);
        createLoadingDialog(false, R.string.loading);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        mGridView.setOnItemClickListener(this);
    }

    @Override
    protected void initDatas() {
        String menuName;
        // With extras present but no "organ_id", mOrganId stays null here and is filled by the
        // fallback below.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            menuName = bundle.getString("extra_menu_name");
            mOrganId = bundle.getString("organ_id");
            mBusiType = bundle.getInt("busi_type");
            ((TextView)findViewById(R.id.title)).setText(menuName);
        }else{
            menuName = getString(R.string.order_input_title);
            ((TextView)findViewById(R.id.title)).setText(menuName);
        }
        if (TextUtils.isEmpty(mOrganId)) {
            mOrganId = UserInfoPreferences.getInstance().getJobCommunityId();
        }
        showLoadingDialog();
        // Online, the list is asked from the server; offline, the local list is read directly.
        if (NetworkUtils.isAvailableInternet(this)) {
            HashMap<String, String> requestData = new HashMap<>();
            requestData.put("organId", mOrganId);
            // The request data is a JSON string, which onProcessSuccessResult parses back to find
            // out which organization was asked for.
            processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_SERVICE_LIST, new JSONObject(requestData).toString());
        } else {
            processLocalAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_SERVICE_LIST_DB, null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards against a tap before any list has loaded, or a position beyond the list.
        if (mServiceTemplateData != null && mServiceTemplateData.size() > position) {
            ServiceTemplateInfoV2 item = mServiceTemplateData.get(position);
            // Items with an empty templateInstId ignore taps.
            if (!TextUtils.isEmpty(item.templateInstId)) {
                if(!NavigateUtil.isSupportOrderType(item.categoryId)) {
                    show(R.string.order_create_cannot_support);
                }else{
                    // Only this business type and template dif id go through scanning; every other
                    // supported template opens order creation at once.
                    if(41 == mBusiType && "571".equals(item.templateDifId)) {
                        mSelectedPosition = position;
                        CustomCaptureActivity.navigation(this, null, "equipment" ,false, true);
                    }else {
                        // The incoming extras are passed on unchanged.
                        OrderOperUtil.jumpIntoCreateOrderActivity(this, item, getIntent().getExtras(), 0);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK){
            // Only this request code is handled; other results, and any non-OK result, are
            // ignored.
            if(requestCode == 8738){
                String code = data.getStringExtra("result_data");
                if(!TextUtils.isEmpty(code)){
                    HashMap<String, String> requestData = new HashMap<>();
                    // Made non-cancellable so the device lookup cannot be dismissed halfway.
                    setLoadingDialogCanelable(false);
                    showLoadingDialog();
                    requestData.put("code", "getEquipmentInfo");
                    requestData.put("organId", mOrganId);
                    requestData.put("equipmentInstCode", code);
                    // Unlike the list query, this passes the JSONObject itself rather than its
                    // string form.
                    processNetAction(DeviceProcessor.getInstance(), DeviceSetting.DEVICE_DETAIL, new JSONObject(requestData));
                }else {
                    show("设备编码为空");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        dismissLoadingDialog();
        if (OrderRequestSetting.QUERY_SERVICE_LIST == request.getActionId()) {
            if (response.getResultCode() == 0) {
                JSONObject object;
                try {
                    // The organization id is recovered from the sent JSON, not from mOrganId. On a
                    // parse failure nothing is shown.
                    object = new JSONObject((String) request.getRequestData());
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                String requestOrganId = object.optString("organId");
                // For the user's own community the grid is filled from the local query instead of
                // this response.
                if (UserInfoPreferences.getInstance().getJobCommunityId().equals(requestOrganId)) {
                    processLocalAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_SERVICE_LIST_DB, null);
                } else {
                    handleTemplateList(response);
                }
            } else {
                show(response.getResultDesc());
            }
        } else if (OrderRequestSetting.QUERY_SERVICE_LIST_DB == request.getActionId()) {
            if (response.getResultCode() == 0) {
                handleTemplateList(response);
            } else {
                show(response.getResultDesc());
            }
            // The empty placeholder is attached once, after the first local result, so it is only
            // ever set on the offline path.
            if (mGridView.getEmptyView() == null) {
                mGridView.setEmptyView(findViewById(R.id.normal_empty));
            }
        }else if(DeviceSetting.DEVICE_DETAIL == request.getActionId()){
            if(response.getResultCode() == 0){
                DeviceInfo device = (DeviceInfo) response.getResultData();
                if (device != null) {
                    Bundle bundle = getIntent().getExtras();
                    if (bundle == null){
                        bundle = new Bundle();
                    }
                    // An incoming device extra contributes only its planDetailId; the scanned
                    // device replaces it under the same key.
                    if(bundle.containsKey("other_extra")) {
                        DeviceInfo oldDeviceInfo = (DeviceInfo) bundle.getSerializable("other_extra");
                        device.planDetailId = oldDeviceInfo.planDetailId;
                    }
                    bundle.putSerializable("other_extra", device);
                    // Uses the position saved in onItemClick when the scan started.
                    ServiceTemplateInfoV2 item = mServiceTemplateData.get(mSelectedPosition);
                    OrderOperUtil.jumpIntoCreateOrderActivity(this, item, bundle, 0);
                }
            }else{
                show(response.getResultDesc());
            }
        }
    }

    /**
     * Casts the response to a template list and binds it to the grid. A null result leaves the
     * grid untouched.
     */
    private void handleTemplateList(IResponse response) {
        if (response.getResultData() != null) {
            mServiceTemplateData = (ArrayList<ServiceTemplateInfoV2>) response.getResultData();
            if (mServiceTemplateData != null && mServiceTemplateData.size() > 0) {
                // pad the grid with empty items so the last row is full
                int addNums = 3 - mServiceTemplateData.size() % 3;
                if (addNums > 0 && addNums < 3) {
                    for (int i = 0; i < addNums; i++) {
                        ServiceTemplateInfoV2 item = new ServiceTemplateInfoV2();
                        mServiceTemplateData.add(item);
                    }
                }
            }
            // Set even when the list is empty, so an empty adapter replaces any earlier one.
            mGridView.setAdapter(new TemplateAdapter(this, mServiceTemplateData, R.layout.home_service_item));
        }
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        super.onProcessFailResult(request, response);
        // The base handler runs first, then a failed server query falls back to the local list.
        if(OrderRequestSetting.QUERY_SERVICE_LIST == request.getActionId()){
            processLocalAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_SERVICE_LIST_DB, null);
        }
    }
}
