/*
 * Binds work objects to rows showing the name, the type name, a 标准 count label and a 记录 count
 * label that is shown only when the record count is positive.
 */
package com.jallatro.task.module.quality.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.task.R;
import com.jallatro.task.module.quality.model.WorkObjectInfo;

import java.util.List;

public class WorkObjectAdapter extends CommonAdapter<WorkObjectInfo>{

	/**
	 * The list is raw-typed. Its elements are used as WorkObjectInfo in convert.
	 */
	public WorkObjectAdapter(Context context, List mDatas) {
		super(context, mDatas, R.layout.view_work_object);
	}

	@Override
	public void convert(ViewHolder helper, WorkObjectInfo item, int position) {

		//巡检对象名
		helper.setText(R.id.work_object, item.workObjectName);

		//巡检对象类型
		helper.setText(R.id.work_object_type, item.workObjectTypeName);

		//常规巡检标准数量
		helper.setText(R.id.standard_count, "标准："+item.standardCount);

		//记录数
		int c = Integer.parseInt(item.recordCount);
		// recordCount is parsed as a decimal integer on the line above, so null or non-numeric
		// text throws NumberFormatException. For example, "3" shows 记录：3, while "0" or a negative
		// value clears and hides the view.
		TextView rc = (TextView) helper.getView(R.id.record_count);
		if(c > 0){
			rc.setText("记录："+item.recordCount);
			rc.setVisibility(View.VISIBLE);
		}else{
			rc.setText("");
			rc.setVisibility(View.GONE);
		}

	}
}
