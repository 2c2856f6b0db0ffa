/*
 * Shows a grid of services for which an order can be entered for the customer in the extras,
 * reading the title and an OwnerInfoEntity and requesting AGENT_QUERY_SERVICE_LIST for that
 * customer's organ id. The returned list is padded with blank entries up to a multiple of three
 * before it goes to TemplateAdapter. A tap on a supported service opens the create screen through
 * OrderOperUtil, passing the incoming extras on unchanged.
 */
package com.jallatro.order.module.order.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.module.owner.model.OwnerInfoEntity;
import com.jallatro.base.utils.NavigateUtil;
import com.jallatro.order.R;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.adapter.TemplateAdapter;
import com.jallatro.order.module.order.logic.OrderProcessorV2;
import com.jallatro.order.module.order.model.ServiceTemplateInfoV2;
import com.jallatro.order.module.order.util.OrderOperUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Description : 代客录单-服务点击列表
 */
@Route(path = "/order/order/activity/instead_user_template",name="代客录单-服务列表")
public class InsteadUserTemplateListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

    /**
     * Holds the service list from the response plus any blank padding entries, so its size can
     * exceed the number of real services.
     */
    private ArrayList<ServiceTemplateInfoV2> mServiceTemplateData;

    private GridView mGridView;

    private String mOragnId;


    @Override
    protected int bindLayoutId() {
        return R.layout.order_instead_user_template_list_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mGridView = (GridView) findViewById(R.id.module);
        createLoadingDialog(false,R.string.loading);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        mGridView.setOnItemClickListener(this);
    }

    @Override
    protected void initDatas() {
        OwnerInfoEntity userInfo = null;
        // Without extras the default title is shown and no owner is known, so the organ id falls
        // back to the job community id.
        if(getIntent().getExtras() != null){
            Bundle bundle = getIntent().getExtras();
            String title = bundle.getString("extra_menu_name");
            ((TextView)findViewById(R.id.title)).setText(title);
            userInfo = (OwnerInfoEntity) bundle.getSerializable("extra_data2");
        }else{
            ((TextView)findViewById(R.id.title)).setText(R.string.order_input_title);
        }

        // The customer's organId is preferred; an empty one or a missing owner uses the id stored
        // in UserInfoPreferences.
        mOragnId = (userInfo == null || TextUtils.isEmpty(userInfo.organId))?UserInfoPreferences.getInstance().getJobCommunityId():userInfo.organId;
        showLoadingDialog();
        HashMap<String,String> requestData = new HashMap<String, String>();
        requestData.put("organId",mOragnId);
        processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.AGENT_QUERY_SERVICE_LIST,new JSONObject(requestData).toString());
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The size check keeps taps inside the list, and an entry with an empty templateInstId
        // opens nothing.
        if(mServiceTemplateData !=null && mServiceTemplateData.size()>position){
            ServiceTemplateInfoV2 serviceTemplateInfo = mServiceTemplateData.get(position);
            if(!TextUtils.isEmpty(serviceTemplateInfo.templateInstId)){
                // Services whose categoryId NavigateUtil does not support show a tip instead of
                // opening the create screen.
                if(!NavigateUtil.isSupportOrderType(serviceTemplateInfo.categoryId)){
                    show(R.string.order_create_cannot_support);
                    return;
                }

                // The whole extras bundle is passed on so the next screen receives the same owner
                // data.
                OrderOperUtil.jumpIntoCreateOrderActivity(this,serviceTemplateInfo,getIntent().getExtras(),1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the LButton view is registered with this listener, so any click here closes the
        // screen.
        finish();
    }



    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // The dialog closes for every response, and a non-zero code only shows its description.
        dismissLoadingDialog();
        if(response.getResultCode() == 0){
            if(OrderRequestSetting.AGENT_QUERY_SERVICE_LIST == request.getActionId()){
                if(response.getResultData() != null){
                    mServiceTemplateData = (ArrayList<ServiceTemplateInfoV2>) response.getResultData();

                    if(mServiceTemplateData != null && mServiceTemplateData.size() >0 ){
                        // Pads the list to a multiple of three: 7 items give 7 % 3 = 1, so more =
                        // 2 and the list grows to 9, while 9 items give more = 3, which the check
                        // below rejects, so nothing is added.
                        int more = 3 - (mServiceTemplateData.size() % 3);
                        if(more > 0 && more < 3){
                            for(int i=0;i<more;i++){
                                ServiceTemplateInfoV2 serviceInfo = new ServiceTemplateInfoV2();
                                mServiceTemplateData.add(serviceInfo);
                            }
                        }
                    }
                    mGridView.setAdapter(new TemplateAdapter(this,mServiceTemplateData,R.layout.home_service_item));
                }

                // The empty view is attached only once, whether or not an adapter was set.
                if(mGridView.getEmptyView() == null){
                    mGridView.setEmptyView(findViewById(R.id.normal_empty));
                }


            }
        }else{
            show(response.getResultDesc());
        }

    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        // After a failed request the same empty view is attached so the blank grid shows it.
        super.onProcessFailResult(request, response);
        if(mGridView.getEmptyView() == null){
            mGridView.setEmptyView(findViewById(R.id.normal_empty));
        }
    }


}
