/*
 * Lists customers linked to a house, showing the name, the reformatted phone and the type. On a
 * tap it copies the row's fields into a new OwnerInfoEntity and opens the customer details screen
 * with it. The entity is built only at click time from the bound item, so it carries the item's
 * values as they are at that moment.
 */
package com.jallatro.basicservices.module.user.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.jallatro.base.module.owner.model.OwnerInfoEntity;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.user.model.HouseCustomerInfo;
import com.jallatro.basicservices.module.user.ui.CustomerInfoDetailsActivity;
import com.jallatro.basicservices.module.user.util.CustomerTextUtil;
import com.jallatro.basicservices.util.VariantUtil;

import java.util.List;

public class HouseQueryCustomerAdapter extends BaseQuickAdapter<HouseCustomerInfo.DataBean.ResultListBean, BaseViewHolder> {

    public HouseQueryCustomerAdapter(int layoutResId, @Nullable List<HouseCustomerInfo.DataBean.ResultListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HouseCustomerInfo.DataBean.ResultListBean item) {
        helper.setText(R.id.name_tv, item.custName)
                .setText(R.id.phone_tv, VariantUtil.changePhoneFormat(item.custPhone))
                .setText(R.id.type_tv, CustomerTextUtil.getCustType(item.custType));
        // The listener is replaced on each bind, so a click always uses the item the row currently
        // shows.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OwnerInfoEntity ownerInfoEntity = new OwnerInfoEntity();
                ownerInfoEntity.custId = item.custId;
                ownerInfoEntity.organId = item.organId;
                ownerInfoEntity.communityName = item.communityName;
                ownerInfoEntity.custName = item.custName;
                ownerInfoEntity.custCard = item.custCard;
                ownerInfoEntity.custGender = item.custGender;
                ownerInfoEntity.custPhone = item.custPhone;
                // The display form of the phone is computed with the same helper as the row text,
                // while custPhone keeps the raw value.
                ownerInfoEntity.custPhoneForShow = VariantUtil.changePhoneFormat(item.custPhone);
                ownerInfoEntity.custType = item.custType;
                ownerInfoEntity.houseId = item.houseId;
                ownerInfoEntity.houseName = item.houseName;
                ownerInfoEntity.personType = item.personType;
                // The arrearage amount is read through its getter, unlike the other values, which
                // are copied straight from fields.
                ownerInfoEntity.custArrearageFee = item.getCustArrearageFee();
                CustomerInfoDetailsActivity.start(mContext,ownerInfoEntity);
            }
        });
    }
}
