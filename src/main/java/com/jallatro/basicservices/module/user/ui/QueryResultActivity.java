/*
 * Hosts one query-result screen whose content fragment depends on how the search was made: by
 * house, by name or by phone. Each start overload puts one identifying string and its payload into
 * the intent. initDatas checks those strings in a fixed order and builds the matching fragment
 * from the payload. The fragment goes into contain_fl through addFragment, and the title bar's
 * back button just closes the activity.
 */
package com.jallatro.basicservices.module.user.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseFragmentActivity;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.user.model.HouseCustomerInfo;
import com.jallatro.basicservices.module.user.model.PhoneNameCustomerInfo;

import java.io.Serializable;
import java.util.List;

public class QueryResultActivity extends BaseFragmentActivity {

    private Button mBackBtn;

    /**
     * Sets only houseId among the three strings, so initDatas takes the house branch whenever that
     * id is non-empty.
     */
    public static void start(Context context, String houseId, HouseCustomerInfo.DataBean houseCustomer){
        Intent starter = new Intent(context, QueryResultActivity.class);
        starter.putExtra("houseId",houseId);
        starter.putExtra("houseCustomer",houseCustomer);
        context.startActivity(starter);
    }

    /**
     * Sets only phone among the three strings; the customer payload is read back under
     * "phoneCustomer".
     */
    public static void start(Context context, String phone, PhoneNameCustomerInfo.DataBean.ResultListBean phoneCustomer){
        Intent starter = new Intent(context, QueryResultActivity.class);
        starter.putExtra("phone",phone);
        starter.putExtra("phoneCustomer",phoneCustomer);
        context.startActivity(starter);
    }

    public static void start(Context context, String name, List<PhoneNameCustomerInfo.DataBean.ResultListBean> resultList){
        Intent starter = new Intent(context, QueryResultActivity.class);
        starter.putExtra("name",name);
        // The cast lets the list travel as a Serializable extra; it throws a ClassCastException if
        // the list's class does not implement Serializable, which ArrayList does.
        starter.putExtra("resultList", (Serializable) resultList);
        context.startActivity(starter);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.query_result_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TextView titleTv = (TextView) findViewById(R.id.title);
        // The title bar's left button, wired to close the screen in initEvents.
        mBackBtn = (Button) findViewById(R.id.LButton);

        titleTv.setText(R.string.query_result);
    }

    @Override
    protected void initEvents() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initDatas() {

        // Each starter sets just one of these keys, so the other two read back as null.
        String houseId = getIntent().getStringExtra("houseId");
        String phone = getIntent().getStringExtra("phone");
        String name = getIntent().getStringExtra("name");

        // The order picks the fragment: houseId first, then name, then phone. An empty string
        // counts as missing, so start(context, "", customer) matches no branch and nothing is
        // shown below the title.
        if(!TextUtils.isEmpty(houseId)){
            HouseCustomerInfo.DataBean houseCustomer = (HouseCustomerInfo.DataBean) getIntent().getSerializableExtra("houseCustomer");
            HouseQueryResultFragment fragment = HouseQueryResultFragment.newInstance(houseCustomer);
            addFragment(fragment);
        }else if(!TextUtils.isEmpty(name)){
            // Unchecked cast: the element type is not verified here, so a list of some other type
            // would fail only when an element is used.
            List<PhoneNameCustomerInfo.DataBean.ResultListBean> resultList = (List<PhoneNameCustomerInfo.DataBean.ResultListBean>) getIntent().getSerializableExtra("resultList");
            NameQueryResultFragment fragment = NameQueryResultFragment.newInstance(resultList);
            addFragment(fragment);
        }else if(!TextUtils.isEmpty(phone)){
            // The payload key must match the one the phone starter wrote, or the fragment receives
            // null.
            PhoneNameCustomerInfo.DataBean.ResultListBean phoneCustomer = (PhoneNameCustomerInfo.DataBean.ResultListBean) getIntent().getSerializableExtra("phoneCustomer");
            PhoneQueryResultFragment fragment = PhoneQueryResultFragment.newInstance(phoneCustomer);
            addFragment(fragment);
        }
    }

    /**
     * Uses add, not replace. If contain_fl already holds a fragment, such as one restored after
     * recreation, nothing is added.
     */
    private void addFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(R.id.contain_fl) != null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.contain_fl, fragment);
        transaction.commit();
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }
}
