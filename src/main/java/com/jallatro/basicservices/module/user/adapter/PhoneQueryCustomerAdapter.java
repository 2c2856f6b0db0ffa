/*
 * Binds the houses in a phone-search result, one row per house. The house name always shows, and
 * an amount line appears only for a nonzero arrearage fee. Its convert logic matches
 * NameQueryHouseResultAdapter line for line.
 */
package com.jallatro.basicservices.module.user.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.user.model.PhoneNameCustomerInfo;

import java.util.List;

public class PhoneQueryCustomerAdapter extends BaseQuickAdapter<PhoneNameCustomerInfo.DataBean.ResultListBean.HouseListBean, BaseViewHolder> {

    public PhoneQueryCustomerAdapter(int layoutResId, @Nullable List<PhoneNameCustomerInfo.DataBean.ResultListBean.HouseListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PhoneNameCustomerInfo.DataBean.ResultListBean.HouseListBean item) {
        TextView moneyTv = helper.getView(R.id.money_tv);
        View divideView = helper.getView(R.id.divide_view);

        helper.setText(R.id.name_tv, item.houseName);
        // Visibility is set in both branches so a reused row cannot keep a previous house's
        // amount; GONE removes the line's space when nothing is owed.
        if (item.getHouseArrearageFee() == 0) {
            moneyTv.setVisibility(View.GONE);
        } else {
            moneyTv.setVisibility(View.VISIBLE);
            moneyTv.setText(String.format(mContext.getString(R.string.arrearage_fee), item.getHouseArrearageFeeStr()));
        }

        // Position 0 has no divider above it; each later row shows one.
        if (helper.getLayoutPosition() == 0) {
            divideView.setVisibility(View.GONE);
        } else {
            divideView.setVisibility(View.VISIBLE);
        }
    }
}
