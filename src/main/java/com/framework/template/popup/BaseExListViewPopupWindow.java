/*
 * Base for full-screen popups that show grouped data in an ExpandableListView, keeping the chooser
 * callback and title for subclasses. It takes BasePopupWindow's window settings but swaps the
 * background for an opaque colour. setEmptyView reads mExpandableListView without a null check, so
 * a subclass has to assign it before calling that method.
 */
package com.framework.template.popup;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.framework.template.R;
import com.framework.template.listener.OnChoosedListener;
import com.framework.template.model.TemplateViewInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ExpandableListView 基类 弹出窗口
 * 
 * @param <T>
 *            要显示的数据model 类型
 */
public abstract class BaseExListViewPopupWindow<T> extends BasePopupWindow implements
		View.OnClickListener {

	protected ExpandableListView mExpandableListView;

	public OnChoosedListener mListener;

	protected HashMap<String, ArrayList<T>> mAllDatas;

	protected String mTitleStr;

	public BaseExListViewPopupWindow(Context context, OnChoosedListener listener, String title,
			TemplateViewInfo viewData) {
		super(context);
		mListener = listener;
		mTitleStr = title;
	}

	@Override
	protected void initSettings() {
		super.initSettings();
		// Runs after super.initSettings, so this colour replaces the half-transparent background
		// BasePopupWindow sets.
		backgroundColorRes(R.color.common_bg);
	}

	public void setEmptyView() {
		mExpandableListView.setEmptyView(findViewById(R.id.list_empty));
	}

	/**
	 * 设置适配器
	 * 
	 * @param adapter
	 */
	public void setAdapter(BaseAdapter adapter) {

		// A null view, or an adapter that is not an ExpandableListAdapter, is ignored without error.
		if (null != mExpandableListView && adapter instanceof ExpandableListAdapter) {

			// The cast holds only because of the instanceof test above, since a BaseAdapter alone
			// cannot back an ExpandableListView.
			mExpandableListView.setAdapter((ExpandableListAdapter) adapter);
		}
	}

	/**
	 * 设置适配器
	 * 
	 * @param adapter
	 */
	public void setAdapter(ListView listView, BaseAdapter adapter) {

		// Works on whatever list the caller passes, not on mExpandableListView; a null list or
		// adapter makes the call do nothing.
		if (null != listView && null != adapter) {

			listView.setAdapter(adapter);
		}
	}

}
