/*
 * Shows one customer found by phone number: the name, formatted phone and type at the top, with a
 * list of that customer's houses below. The customer arrives as a serializable argument from
 * newInstance and is read in initDatas. Its house list is then copied into mDatas, the list the
 * adapter was built on in initViews. Tapping a house merges the customer's fields with that
 * house's fields into an OwnerInfoEntity and opens CustomerInfoDetailsActivity with it.
 */
package com.jallatro.basicservices.module.user.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseFragment;
import com.jallatro.base.module.owner.model.OwnerInfoEntity;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.user.adapter.PhoneQueryCustomerAdapter;
import com.jallatro.basicservices.module.user.model.PhoneNameCustomerInfo;
import com.jallatro.basicservices.module.user.util.CustomerTextUtil;
import com.jallatro.basicservices.util.VariantUtil;

import java.util.ArrayList;
import java.util.List;

public class PhoneQueryResultFragment extends BaseFragment{

    private TextView mNameTv;
    private TextView mPhoneTv;
    private TextView mTypeTv;

    /**
     * Shared with mAdapter, so the item positions the adapter reports index straight into this
     * list.
     */
    private List<PhoneNameCustomerInfo.DataBean.ResultListBean.HouseListBean> mDatas = new ArrayList<>();
    private PhoneQueryCustomerAdapter mAdapter;
    /**
     * Null until initDatas reads the arguments; the click handler reads it, so taps rely on
     * initDatas having run first.
     */
    private PhoneNameCustomerInfo.DataBean.ResultListBean mPhoneCustomer;

    /**
     * The arguments are the only source of the customer; a fragment created any other way has null
     * arguments, and initDatas would throw a NullPointerException when it reads them.
     */
    public static PhoneQueryResultFragment newInstance(PhoneNameCustomerInfo.DataBean.ResultListBean phoneCustomer){
        Bundle bundle = new Bundle();
        bundle.putSerializable("phoneCustomer",phoneCustomer);
        PhoneQueryResultFragment fragment = new PhoneQueryResultFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.phone_query_result_fragment;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mNameTv = (TextView) findViewById(R.id.name_tv);
        mPhoneTv = (TextView) findViewById(R.id.phone_tv);
        mTypeTv = (TextView) findViewById(R.id.type_tv);

        RecyclerView recyclerViw = (RecyclerView) findViewById(R.id.recycler_view);
        mAdapter = new PhoneQueryCustomerAdapter(R.layout.phone_query_result_item, mDatas);
        recyclerViw.setAdapter(mAdapter);
    }

    @Override
    protected void initEvents() {
        // Uses mAdapter, so initViews must have created it before this runs.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                PhoneNameCustomerInfo.DataBean.ResultListBean.HouseListBean houseListBean = mDatas.get(position);

                OwnerInfoEntity ownerInfoEntity = new OwnerInfoEntity();
                ownerInfoEntity.custId = mPhoneCustomer.custId;
                ownerInfoEntity.organId = mPhoneCustomer.organId;
                ownerInfoEntity.communityName = mPhoneCustomer.communityName;
                ownerInfoEntity.custName = mPhoneCustomer.custName;
                ownerInfoEntity.custCard = mPhoneCustomer.custCard;
                ownerInfoEntity.custGender = mPhoneCustomer.custGender;
                ownerInfoEntity.custPhone = mPhoneCustomer.custPhone;
                // custPhone keeps the raw number and this field holds a display form, made by the
                // same formatter the header uses.
                ownerInfoEntity.custPhoneForShow = VariantUtil.changePhoneFormat(mPhoneCustomer.custPhone);
                ownerInfoEntity.custType = mPhoneCustomer.custType;
                // House id, house name and arrears come from the tapped row, and every other field
                // comes from the customer, so entries built from different rows differ only in
                // these three.
                ownerInfoEntity.houseId = houseListBean.houseId;
                ownerInfoEntity.houseName = houseListBean.houseName;
                ownerInfoEntity.personType = mPhoneCustomer.personType;
                ownerInfoEntity.custArrearageFee = houseListBean.getCustArrearageFeeStr();


                CustomerInfoDetailsActivity.start(getContext(),ownerInfoEntity);
            }
        });
    }

    @Override
    protected void initDatas() {
        mPhoneCustomer = (PhoneNameCustomerInfo.DataBean.ResultListBean) getArguments().getSerializable("phoneCustomer");

        mNameTv.setText(mPhoneCustomer.custName);
        mPhoneTv.setText(VariantUtil.changePhoneFormat(mPhoneCustomer.custPhone));
        mTypeTv.setText(CustomerTextUtil.getCustType(mPhoneCustomer.custType));

        // houseList must not be null, because ArrayList.addAll throws a NullPointerException on a
        // null collection; an empty list just shows no rows.
        mDatas.addAll(mPhoneCustomer.houseList);
        mAdapter.setNewData(mDatas);

    }

    @Override
    protected void visibleToRefreshData() {

    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }
}
