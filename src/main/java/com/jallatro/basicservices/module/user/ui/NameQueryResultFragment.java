/*
 * Shows the customers found by a name or phone query in one list and the houses of the selected
 * customer in a second list. Tapping a house builds an OwnerInfoEntity from that house and the
 * checked customer, then opens CustomerInfoDetailsActivity. The customer list arrives as a
 * Serializable argument from newInstance, and initDatas copies it into mCustomerDatas, checks the
 * first entry and shows its houses. The isChecked flag on each customer is the shared state that
 * links the two lists. Both adapters are built in initViews, so the listeners in initEvents and
 * the data loading in initDatas need initViews to have run first.
 */
package com.jallatro.basicservices.module.user.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseFragment;
import com.jallatro.base.module.owner.model.OwnerInfoEntity;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.user.adapter.NameQueryCustomerResultAdapter;
import com.jallatro.basicservices.module.user.adapter.NameQueryHouseResultAdapter;
import com.jallatro.basicservices.module.user.model.PhoneNameCustomerInfo;
import com.jallatro.basicservices.util.VariantUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NameQueryResultFragment extends BaseFragment {
    /**
     * This same list object is handed to the customer adapter and passed again to setNewData, so
     * it holds both the rows and each row's isChecked selection.
     */
    private List<PhoneNameCustomerInfo.DataBean.ResultListBean> mCustomerDatas = new ArrayList<>();
    /**
     * Seeds the house adapter with an empty list; later setNewData calls pass each customer's own
     * houseList instead.
     */
    private List<PhoneNameCustomerInfo.DataBean.ResultListBean.HouseListBean> mHouseDatas = new ArrayList<>();
    private NameQueryCustomerResultAdapter mCustomerAdapter;
    private NameQueryHouseResultAdapter mHouseAdapter;

    /**
     * The cast to Serializable needs a list type that implements it, such as ArrayList; any other
     * type throws ClassCastException here.
     */
    public static NameQueryResultFragment newInstance(List<PhoneNameCustomerInfo.DataBean.ResultListBean> resultList) {
        Bundle args = new Bundle();
        args.putSerializable("resultList", (Serializable) resultList);
        NameQueryResultFragment fragment = new NameQueryResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.name_query_result_fragment;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        RecyclerView custRecyclerView = findViewById(R.id.cust_recycler_view);
        RecyclerView houseRecyclerView = findViewById(R.id.house_recycler_view);

        mCustomerAdapter = new NameQueryCustomerResultAdapter(R.layout.name_query_customer_result_item, mCustomerDatas);
        custRecyclerView.setAdapter(mCustomerAdapter);

        mHouseAdapter = new NameQueryHouseResultAdapter(R.layout.name_query_house_result_item, mHouseDatas);
        houseRecyclerView.setAdapter(mHouseAdapter);
    }

    @Override
    protected void initEvents() {
        mCustomerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Single selection: tapping position 2 of four customers leaves only index 2
                // checked and clears the other three.
                for (int i = 0; i < mCustomerDatas.size(); i++) {
                    if (i == position) {
                        mCustomerDatas.get(i).isChecked = true;
                    } else {
                        mCustomerDatas.get(i).isChecked = false;
                    }
                }
                // Passing the same list again makes the adapter redraw the rows with their new
                // checked state.
                mCustomerAdapter.setNewData(mCustomerDatas);
                // Replaces the house list with the tapped customer's houses.
                mHouseAdapter.setNewData(mCustomerDatas.get(position).houseList);
            }
        });

        mHouseAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter's data is the houseList of the customer chosen last, so position
                // indexes that customer's houses.
                List<PhoneNameCustomerInfo.DataBean.ResultListBean.HouseListBean> data = adapter.getData();
                PhoneNameCustomerInfo.DataBean.ResultListBean.HouseListBean houseListBean = data.get(position);
                OwnerInfoEntity ownerInfoEntity = new OwnerInfoEntity();
                ownerInfoEntity.houseId = houseListBean.houseId;
                ownerInfoEntity.houseName = houseListBean.houseName;
                ownerInfoEntity.custArrearageFee = houseListBean.getCustArrearageFeeStr();

                // Customer fields come from the entry whose isChecked is set; if several were set,
                // the last one wins, and if none were set they stay unset.
                for (PhoneNameCustomerInfo.DataBean.ResultListBean customerData : mCustomerDatas) {
                    if (customerData.isChecked) {
                        ownerInfoEntity.custId = customerData.custId;
                        ownerInfoEntity.organId = customerData.organId;
                        ownerInfoEntity.communityName = customerData.communityName;
                        ownerInfoEntity.custName = customerData.custName;
                        ownerInfoEntity.custCard = customerData.custCard;
                        ownerInfoEntity.custGender = customerData.custGender;
                        ownerInfoEntity.custPhone = customerData.custPhone;
                        ownerInfoEntity.custPhoneForShow = VariantUtil.changePhoneFormat(customerData.custPhone);
                        ownerInfoEntity.custType = customerData.custType;
                        ownerInfoEntity.personType = customerData.personType;
                    }
                }
                CustomerInfoDetailsActivity.start(getContext(), ownerInfoEntity);
            }
        });
    }

    @Override
    protected void initDatas() {
        // Unchecked cast that relies on newInstance having stored a list of ResultListBean under
        // "resultList".
        List<PhoneNameCustomerInfo.DataBean.ResultListBean> resultList = (List<PhoneNameCustomerInfo.DataBean.ResultListBean>) getArguments().getSerializable("resultList");
        mCustomerDatas.addAll(resultList);
        // With an empty result nothing is checked and the house list stays empty.
        if (mCustomerDatas.size() > 0) {
            mCustomerDatas.get(0).isChecked = true;
            mHouseAdapter.setNewData(mCustomerDatas.get(0).houseList);
        }
        mCustomerAdapter.setNewData(mCustomerDatas);
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }

    @Override
    protected void visibleToRefreshData() {

    }
}
