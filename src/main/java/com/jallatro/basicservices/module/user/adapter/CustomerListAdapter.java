/*
 * Renders customer search results as rows showing the name, the reformatted phone and a customer
 * type label, and opens a result screen when a row is tapped. Phone and type text are formatted by
 * VariantUtil and CustomerTextUtil. A tap passes both the raw phone and the whole item to the
 * result screen.
 */
package com.jallatro.basicservices.module.user.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.user.model.PhoneNameCustomerInfo;
import com.jallatro.basicservices.module.user.ui.QueryResultActivity;
import com.jallatro.basicservices.module.user.util.CustomerTextUtil;
import com.jallatro.basicservices.util.VariantUtil;

import java.util.List;

public class CustomerListAdapter extends BaseQuickAdapter<PhoneNameCustomerInfo.DataBean.ResultListBean, BaseViewHolder> {
    public CustomerListAdapter(int layoutResId, @Nullable List<PhoneNameCustomerInfo.DataBean.ResultListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PhoneNameCustomerInfo.DataBean.ResultListBean item) {
        View divideView = helper.getView(R.id.divide_view);
        helper.setText(R.id.name_tv, item.custName)
                .setText(R.id.phone_tv, VariantUtil.changePhoneFormat(item.custPhone))
                .setText(R.id.type_tv, CustomerTextUtil.getCustType(item.custType));

        // The first row hides its divider so the list does not start with a line; other rows show
        // it, which also restores it on a reused holder.
        if (helper.getLayoutPosition() == 0) {
            divideView.setVisibility(View.GONE);
        } else {
            divideView.setVisibility(View.VISIBLE);
        }
        // A new listener is set on every bind, so a reused row always opens the item it currently
        // shows.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QueryResultActivity.start(mContext,item.custPhone,item);
            }
        });
    }
}
