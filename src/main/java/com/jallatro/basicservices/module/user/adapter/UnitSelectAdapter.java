/*
 * Draws the unit choices of a picker and highlights the checked unit. Its name text is selected
 * and its row gets the common_bg2 background, while other rows get white. The selection lives in
 * each item's isCheck flag.
 */
package com.jallatro.basicservices.module.user.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.jallatro.base.module.owner.model.UnitHouseInfo;
import com.jallatro.basicservices.R;

import java.util.List;

public class UnitSelectAdapter extends BaseQuickAdapter<UnitHouseInfo.UnitBean, BaseViewHolder> {
    /**
     * Set from the constructor argument; convert reads both background colors through this field.
     */
    private Context mContext;

    public UnitSelectAdapter(Context context, int layoutResId, @Nullable List<UnitHouseInfo.UnitBean> data) {
        super(layoutResId, data);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, UnitHouseInfo.UnitBean item) {
        TextView unitNameTv = helper.getView(R.id.unit_name_tv);
        LinearLayout contentLl = helper.getView(R.id.select_unit_ll);
        unitNameTv.setText(item.getUnitName());
        // Both states set the background and selection, so a reused row drops an earlier
        // highlight.
        if (item.isCheck) {
            unitNameTv.setSelected(true);
            contentLl.setBackgroundColor(mContext.getResources().getColor(R.color.common_bg2));
        } else {
            unitNameTv.setSelected(false);
            contentLl.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
    }
}
