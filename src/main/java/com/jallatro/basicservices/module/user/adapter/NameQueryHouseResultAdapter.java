/*
 * Lists the houses of a name-search customer, showing each house name. When the house owes money,
 * a second line shows the amount filled into a string resource template. Rows after the first get
 * a divider.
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

public class NameQueryHouseResultAdapter extends BaseQuickAdapter<PhoneNameCustomerInfo.DataBean.ResultListBean.HouseListBean, BaseViewHolder> {

    public NameQueryHouseResultAdapter(int layoutResId, @Nullable List<PhoneNameCustomerInfo.DataBean.ResultListBean.HouseListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PhoneNameCustomerInfo.DataBean.ResultListBean.HouseListBean item) {
        TextView moneyTv = helper.getView(R.id.money_tv);
        View divideView = helper.getView(R.id.divide_view);

        helper.setText(R.id.name_tv, item.houseName);
        // A fee of exactly 0 hides the amount line as GONE, so it takes no space; any other value
        // shows the line with getHouseArrearageFeeStr substituted into the arrearage_fee format.
        if (item.getHouseArrearageFee() == 0) {
            moneyTv.setVisibility(View.GONE);
        } else {
            moneyTv.setVisibility(View.VISIBLE);
            moneyTv.setText(String.format(mContext.getString(R.string.arrearage_fee), item.getHouseArrearageFeeStr()));
        }

        if (helper.getLayoutPosition() == 0) {
            divideView.setVisibility(View.GONE);
        } else {
            divideView.setVisibility(View.VISIBLE);
        }
    }
}
