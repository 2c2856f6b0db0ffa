/*
 * Binds each building entry into a selectable list row. The name goes into a text view, and the
 * entry's isCheck flag drives both the text's selected state and the check icon. The selection is
 * kept on the data items, so a caller changes isCheck and refreshes the adapter to move the mark.
 */
package com.jallatro.basicservices.module.user.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.jallatro.base.module.owner.model.BuildingInfo;
import com.jallatro.basicservices.R;

import java.util.List;

public class BuildingSelectAdapter extends BaseQuickAdapter<BuildingInfo.BuildBean, BaseViewHolder> {
    public BuildingSelectAdapter(int layoutResId, @Nullable List<BuildingInfo.BuildBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BuildingInfo.BuildBean item) {
        helper.setText(R.id.building_name_tv, item.buildName);
        TextView tvBuildingName = helper.getView(R.id.building_name_tv);
        ImageView ivCheck = helper.getView(R.id.check_iv);
        // Both branches set both views, so a reused row cannot keep an earlier item's mark;
        // INVISIBLE keeps the icon's space so the name does not shift.
        if (item.isCheck) {
            tvBuildingName.setSelected(true);
            ivCheck.setVisibility(View.VISIBLE);
        } else {
            tvBuildingName.setSelected(false);
            ivCheck.setVisibility(View.INVISIBLE);
        }
    }
}
