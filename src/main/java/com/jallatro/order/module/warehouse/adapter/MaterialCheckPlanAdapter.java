/*
 * Binds a stock-check plan row with its name, its type name and a time range built by passing
 * beginTime and endTime to a two-argument format string resource. A spacer view is shown only
 * above the first row.
 */
package com.jallatro.order.module.warehouse.adapter;

import android.content.Context;
import android.view.View;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.order.R;
import com.jallatro.order.module.warehouse.model.MaterialCheckPlanInfo;

import java.util.List;

public class MaterialCheckPlanAdapter extends CommonAdapter<MaterialCheckPlanInfo.PlanInfo> {
    private Context mContext;

    public MaterialCheckPlanAdapter(Context context, List<MaterialCheckPlanInfo.PlanInfo> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.mContext = context;
    }

    @Override
    public void convert(ViewHolder helper, MaterialCheckPlanInfo.PlanInfo item, int position) {
        helper.setText(R.id.plan_name_tv, item.planName);
        helper.setText(R.id.check_type_tv, item.planTypeName);
        helper.setText(R.id.plan_time_tv, String.format(findString(R.string.material_check_time), item.beginTime, item.endTime));

        View spaceView = helper.getView(R.id.space_view);
        // The else branch is needed because row views are recycled: a view that last showed row 0
        // would otherwise keep the spacer visible.
        if (position == 0) {
            spaceView.setVisibility(View.VISIBLE);
        } else {
            spaceView.setVisibility(View.GONE);
        }
    }
}
