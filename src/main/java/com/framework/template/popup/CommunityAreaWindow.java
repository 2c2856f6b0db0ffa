/*
 * Single-select popup for areas that shows an InitDataE list, handing the adapter the id from an
 * AttrValueA as the current selection. Tapping a row reports that area's id and name to the
 * listener as a new AttrValueA and closes the window.
 */
package com.framework.template.popup;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.framework.template.R;
import com.framework.template.adapter.AreaAdapter;
import com.framework.template.listener.OnChoosedListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.init.InitDataE;
import com.framework.template.model.value.AttrValueA;

import java.util.ArrayList;

/**
 * 
 * 区域
 * 
 */
public class CommunityAreaWindow extends BaseListViewPopupWindow<InitDataE> {

	private AreaAdapter mAreaAdapter;

	private String mSelectedId;

	public CommunityAreaWindow(Context context, OnChoosedListener listener, TemplateViewInfo data) {
		super(context, listener, data.title, null);
		// If initData is not an ArrayList, both the list and the selected id stay null and the
		// empty view is shown.
		if (null != data.initData && data.initData instanceof ArrayList) {
			mListData = (ArrayList<InitDataE>) data.initData;
			mSelectedId = (null != data.attrValue && data.attrValue instanceof AttrValueA) ? ((AttrValueA) data.attrValue).id
					: null;
		}
		// 最后调用 init 方法，触发 initViews 方法等。
		init();
	}

	@Override
	protected int bindLayoutId() {
		return R.layout.template_view_listview;
	}

	// 在 initDatas 中调用 setEmptyView 方法，关闭 dissLoadingDialog
	@Override
	public void initDatas() {
		// The adapter is built over the same list instance that onItemClick reads from.
		mAreaAdapter = new AreaAdapter(getContext(), mListData, mSelectedId);
		setAdapter(mAreaAdapter);

		setEmptyView();
		dismissLoadingDialog();
	}

	// item 点击的时候，回调选中的区域并关闭窗口
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (null != mListData && mListData.size() > 0) {
			if (null != mListener) {
				InitDataE item = mListData.get(position);
				AttrValueA aValue = new AttrValueA();
				aValue.id = item.areaId;
				aValue.value = item.areaName;
				mListener.onChooseClick(aValue);
			}
			// The window closes on a tap even when no listener is set.
			dismiss();
		}
	}
}
