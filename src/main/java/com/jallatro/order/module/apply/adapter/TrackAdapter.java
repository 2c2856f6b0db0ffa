/*
 * Draws approval-history entries as a vertical timeline in a ListView. Each row shows who handled
 * the step, the time and date split from auditTime, the step and result names, and an optional
 * description. Row position decides the point drawable and whether the connecting line or the
 * closing bottom view is shown.
 */
package com.jallatro.order.module.apply.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.order.R;
import com.jallatro.order.module.apply.model.OrderTacheAuditHisInfo;

import java.util.List;

public class TrackAdapter extends CommonAdapter<OrderTacheAuditHisInfo> {

	public TrackAdapter(Context context, List<OrderTacheAuditHisInfo> mDatas) {
		super(context, mDatas, R.layout.apply_tacheaudit_his_item);
	}

	@Override
	public void convert(ViewHolder helper, OrderTacheAuditHisInfo item, int position) {
		ImageView ivPoint = (ImageView) helper.getView(R.id.point);
		// Falls back to pendingUserName when currentUserName is empty or holds the literal text
		// "null".
		helper.setText(R.id.auditUserName, TextUtils.isEmpty(item.currentUserName) || "null".equals(item.currentUserName) ? item.pendingUserName : item.currentUserName);
		// auditTime must contain a space between date and time, and the date part must have at
		// least five characters; for a value shaped like yyyy-MM-dd HH:mm the time view gets HH:mm
		// and the date view MM-dd.
		String[] array = item.auditTime.split(" ");
		helper.setText(R.id.tv_time, array[1]);
		helper.setText(R.id.tv_date, array[0].substring(5));
		helper.setText(R.id.resultName, item.tacheName + " " + item.resultName);
		TextView auditDesc = (TextView) helper.getView(R.id.auditDesc);
		// An empty description hides the view so recycled rows don't keep an older entry's text.
		if (!TextUtils.isEmpty(item.auditDesc)) {
			auditDesc.setText(item.auditDesc);
			auditDesc.setVisibility(View.VISIBLE);
		} else {
			auditDesc.setVisibility(View.GONE);
		}

		// Only the first entry gets the b1 point; all later ones get b6.
		if (position == 0) {
			ivPoint.setBackgroundResource(R.drawable.b1_fill_oval);
		} else {
			ivPoint.setBackgroundResource(R.drawable.b6_fill_oval);
		}

		// On the last row the line below the point turns INVISIBLE, keeping its space, and the
		// bottom view appears; both branches are needed because rows are recycled.
		if(getDatas().size()-1 == position){
			helper.getView(R.id.bottom).setVisibility(View.VISIBLE);
			helper.getView(R.id.view_line).setVisibility(View.INVISIBLE);
		}else{
			helper.getView(R.id.bottom).setVisibility(View.GONE);
			helper.getView(R.id.view_line).setVisibility(View.VISIBLE);
		}
	}


}
