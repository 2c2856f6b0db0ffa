/*
 * Shows a popup whose content is a ListView built in code from the adapter and item click listener
 * supplied by the caller. bindLayoutId returns 0 and initViews supplies the content through
 * setContentView, with the height set to wrap the list. getAnimationStyle also returns 0, and the
 * event and data hooks are left empty.
 */
package com.jallatro.base.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.jallatro.base.R;
import com.jallatro.base.base.BasePopupWindow;

/**
 * 自定义属性选择框相册拍照损坏的popwindow
 */
public class CustomSelectPhotoPopWindow extends BasePopupWindow{

	private AdapterView.OnItemClickListener mOnItemClickListener;
	private BaseAdapter mAdapter;

	public CustomSelectPhotoPopWindow(Context context, AdapterView.OnItemClickListener onItemClickListener, BaseAdapter adapter) {
		super(context);
		mOnItemClickListener = onItemClickListener;
		mAdapter = adapter;
		init();
	}

	@Override
	public int getAnimationStyle() {
		return 0;
	}

	@Override
	protected void initSettings() {
		super.initSettings();
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected int bindLayoutId() {
		return 0;
	}

	@Override
	protected void initViews() {
		ListView listView = new ListView(getContext());
		listView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		// Rows are separated by a 1-pixel line in the common_line color, and the transparent cache
		// color hint keeps the popup background visible while scrolling.
		listView.setDivider(new ColorDrawable(findColor(R.color.common_line)));
		listView.setCacheColorHint(0);
		listView.setDividerHeight(1);
		// A null adapter leaves the list empty, and a null listener leaves its rows unclickable.
		if (mAdapter != null) {
			listView.setAdapter(mAdapter);
		}
		if (mOnItemClickListener != null) {
			listView.setOnItemClickListener(mOnItemClickListener);
		}
		setContentView(listView);
	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void initDatas() {

	}
}
