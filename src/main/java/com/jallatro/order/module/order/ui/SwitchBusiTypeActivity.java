/*
 * Lists the business types passed in the extras and switches the current order to the tapped one.
 * The title, the type list and the already-selected id come from the extras. A tap sends
 * SWITCH_BUSI_TYPE with the order id and community id stored in CommonPreferences, plus the chosen
 * busiTypeId. On success the response string is returned under "extra_data1" with RESULT_OK.
 */
package com.jallatro.order.module.order.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.template.adapter.BusiTypeAdapter;
import com.framework.template.model.init.InitDataP;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.order.R;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.logic.OrderProcessorV2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SwitchBusiTypeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    private TextView mTitleTv;
    private ListView mListView;
    private BusiTypeAdapter mBusiTypeAdapter;

    @Override
    protected int bindLayoutId() {
        return R.layout.common_page_with_lv;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mTitleTv = (TextView) findViewById(R.id.title);
        mListView = (ListView) findViewById(R.id.list);
        // Uses the submitting text, since the only request here is the switch.
        createLoadingDialog(false, R.string.submiting);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initDatas() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            mTitleTv.setText(bundle.getString("extra_data1"));
            // "extra_data2" carries the types as parcelables; "extra_data3" is the id the adapter
            // receives as already selected.
            ArrayList<InitDataP> initDataPs = bundle.getParcelableArrayList("extra_data2");
            String hasSelectedId = bundle.getString("extra_data3");
            mBusiTypeAdapter = new BusiTypeAdapter(this, initDataPs, hasSelectedId);
            mListView.setAdapter(mBusiTypeAdapter);
        }
        // Attached even without extras, so the empty placeholder shows when no list was set.
        mListView.setEmptyView(findViewById(R.id.list_empty));
    }

    @Override
    public void onClick(View v) {
        if (R.id.LButton == v.getId()) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every tap sends a request, including a tap on the already-selected type.
        showLoadingDialog();
        InitDataP data = mBusiTypeAdapter.getItem(position);
        HashMap<String, String> requestData = new HashMap<>();
        // Order and community ids come from stored preferences, not from this activity's extras.
        requestData.put("serviceOrderId", CommonPreferences.getInstance().getOrderId());
        requestData.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
        requestData.put("busiTypeId", data.busiTypeId);
        processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.SWITCH_BUSI_TYPE, new JSONObject(requestData).toString());
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        dismissLoadingDialog();
        if(OrderRequestSetting.SWITCH_BUSI_TYPE == request.getActionId()){
            // The server message is shown for both success and failure.
            show(response.getResultDesc());
            if(response.getResultCode() == 0) {
                Intent in = new Intent();
                // The result data is cast to String and handed back to the caller.
                in.putExtra("extra_data1", (String) response.getResultData());
                setResult(Activity.RESULT_OK, in);
                finish();
            }
        }
    }
}
