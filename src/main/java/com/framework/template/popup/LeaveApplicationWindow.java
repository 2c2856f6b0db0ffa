/*
 * Lists leave types and reports the tapped one as an AttrValueA built from its leave id and type
 * name.
 */
package com.framework.template.popup;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.framework.template.R;
import com.framework.template.adapter.LeaveApplicationAdapter;
import com.framework.template.listener.OnChoosedListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.init.InitDataK;
import com.framework.template.model.value.AttrValueA;

import java.util.ArrayList;

/**
 * 假条申请PopupWindow
 */
public class LeaveApplicationWindow extends BaseListViewPopupWindow<InitDataK> {

	public LeaveApplicationWindow(Context context, OnChoosedListener listener, TemplateViewInfo data) {
		super(context, listener, data.title, null);
		// The caller's list is used as it is, with no copy.
		mListData =  (ArrayList<InitDataK>) data.initData;
		init();
	}

	@Override
	public int bindLayoutId() {
		return R.layout.template_view_listview;
	}

	@Override
	public void initDatas() {
		LeaveApplicationAdapter mAdapter = new LeaveApplicationAdapter(getContext(), mListData);
		setAdapter(mAdapter);

		// setEmptyView runs after the adapter is bound, on every call, whatever the list holds.
		setEmptyView();
		dismissLoadingDialog();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(mListener != null && mListData != null) {
			InitDataK item = mListData.get(position);
			mListener.onChooseClick(new AttrValueA(item.leave_id,item.leave_type_name));
		}
		// The window closes after any tap, even when there is no listener or list.
		dismiss();
	}
}
