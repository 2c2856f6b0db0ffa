/*
 * Shows one house from a lookup: its name, its arrears when nonzero, and the customers linked to
 * it. newInstance stores the DataBean in the fragment arguments under "houseCustomer". initDatas
 * reads it back, sets the header, and appends its resultList to mDatas, the list the adapter from
 * initViews was built over.
 */
package com.jallatro.basicservices.module.user.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseFragment;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.user.adapter.HouseQueryCustomerAdapter;
import com.jallatro.basicservices.module.user.model.HouseCustomerInfo;

import java.util.ArrayList;
import java.util.List;

public class HouseQueryResultFragment extends BaseFragment {
    private TextView mNameTv;
    private TextView mMoneyTv;

    /**
     * Shared with the adapter, which is created over this list in initViews.
     */
    private List<HouseCustomerInfo.DataBean.ResultListBean> mDatas = new ArrayList<>();
    private HouseQueryCustomerAdapter mAdapter;

    public static HouseQueryResultFragment newInstance(HouseCustomerInfo.DataBean houseCustomer) {

        Bundle args = new Bundle();
        // Fragment arguments are kept when the fragment is recreated, so initDatas can always read
        // the house back from them.
        args.putSerializable("houseCustomer", houseCustomer);
        HouseQueryResultFragment fragment = new HouseQueryResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.house_query_result_fragment;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        mNameTv = findViewById(R.id.name_tv);
        mMoneyTv = findViewById(R.id.money_tv);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);

        mAdapter = new HouseQueryCustomerAdapter(R.layout.house_query_result_item, mDatas);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initDatas() {
        HouseCustomerInfo.DataBean houseCustomer = (HouseCustomerInfo.DataBean) getArguments().getSerializable("houseCustomer");

        mNameTv.setText(houseCustomer.houseName);
        // getHouseArrearageFee divides by 100. A raw "0" hides the label, while "1500" shows
        // "15.0" through the arrearage_fee format.
        if (houseCustomer.getHouseArrearageFee() == 0){
            mMoneyTv.setVisibility(View.GONE);
        } else {
            mMoneyTv.setVisibility(View.VISIBLE);
            mMoneyTv.setText(String.format(findString(R.string.arrearage_fee), houseCustomer.getHouseArrearageFeeStr()));
        }

        // resultList must be non-null, because addAll throws on null.
        mDatas.addAll(houseCustomer.resultList);

        mAdapter.setNewData(mDatas);
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }

    /**
     * Nothing is reloaded when the fragment becomes visible; its data comes only from the
     * arguments.
     */
    @Override
    protected void visibleToRefreshData() {

    }
}
