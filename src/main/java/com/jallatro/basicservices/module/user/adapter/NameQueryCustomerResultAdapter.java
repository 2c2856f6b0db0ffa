/*
 * Shows name-search customer rows with a check box, name, reformatted phone and type label. The
 * check box only mirrors each item's isChecked flag, and this adapter sets no click or change
 * handling. Toggling must therefore update the item and refresh the row elsewhere.
 */
package com.jallatro.basicservices.module.user.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.user.model.PhoneNameCustomerInfo;
import com.jallatro.basicservices.module.user.util.CustomerTextUtil;
import com.jallatro.basicservices.util.VariantUtil;

import java.util.List;

public class NameQueryCustomerResultAdapter extends BaseQuickAdapter<PhoneNameCustomerInfo.DataBean.ResultListBean, BaseViewHolder> {

    public NameQueryCustomerResultAdapter(int layoutResId, @Nullable List<PhoneNameCustomerInfo.DataBean.ResultListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PhoneNameCustomerInfo.DataBean.ResultListBean item) {
        CheckBox customerCb = helper.getView(R.id.check_cb);
        View divideView = helper.getView(R.id.divide_view);

        // Setting the box from the item on every bind stops a reused row from showing another
        // item's check state.
        customerCb.setChecked(item.isChecked);
        helper.setText(R.id.name_tv, item.custName)
                .setText(R.id.phone_tv, VariantUtil.changePhoneFormat(item.custPhone))
                .setText(R.id.type_tv, CustomerTextUtil.getCustType(item.custType));

        // Only the top row drops its divider; every other row shows it again, in case its holder
        // last showed row zero.
        if (helper.getLayoutPosition() == 0) {
            divideView.setVisibility(View.GONE);
        } else {
            divideView.setVisibility(View.VISIBLE);
        }
    }
}
