/*
 * Base for full-screen popups that show a flat list of T, with a back button that closes the
 * window. initViews sets the title, back button and item-click listener, then opens a loading
 * dialog. Subclasses then set the adapter in initDatas, call setEmptyView and close the dialog.
 * Item clicks are left to subclasses, since this abstract class does not implement onItemClick.
 */
package com.framework.template.popup;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.template.R;
import com.framework.template.listener.OnChoosedListener;

import java.util.ArrayList;

/**
 * ListView 基类 弹出窗口
 * 
 * @param <T>
 *            model 类型
 */
public abstract class BaseListViewPopupWindow<T> extends BasePopupWindow implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/** 数据List */
	public ArrayList<T> mListData = null;

	/** 回调接口 */
	public OnChoosedListener mListener;

	public ListView mListView;
	// 标题文字内容
	protected String mTitleStr;

	public BaseListViewPopupWindow(Context context, OnChoosedListener listener, String title,
			ArrayList<T> data) {
		super(context);
		mListener = listener;
		mListData = data;
		mTitleStr = title;
	}

	@Override
	protected void initViews() {
		Button mBackBtn = (Button) findViewById(R.id.LButton);
		TextView titleTv = (TextView) findViewById(R.id.title);
		mListView = (ListView) findViewById(R.id.list);
		titleTv.setText(mTitleStr);
		mBackBtn.setVisibility( View.VISIBLE );
		mBackBtn.setOnClickListener( this );
		mListView.setOnItemClickListener( this );
		// The dialog stays up until a subclass calls dismissLoadingDialog, which each subclass
		// here does at the end of initDatas.
		createLoadingDialog(true, R.string.template_loading);
		showLoadingDialog();
	}

	/**
	 * 设置 empty view
	 * 
	 * @return true 设置成功，否则失败
	 */
	public boolean setEmptyView() {
		boolean result = false;
		// The empty view is attached only when there is nothing to show, and a null list counts as
		// empty. The return value lets subclasses react, for example by hiding extra buttons.
		if (null == mListData || mListData.isEmpty()) {
			mListView.setEmptyView(findViewById(R.id.list_empty));
			result = true;
		}
		return result;
	}

	/**
	 * 设置适配器
	 * 
	 * @param adapter
	 */
	public void setAdapter(BaseAdapter adapter) {

		if (null != mListView && null != adapter) {

			mListView.setAdapter(adapter);
		}
	}

	/**
	 * 设置适配器
	 * 
	 * @param adapter
	 */
	public void setAdapter(ListView listView, BaseAdapter adapter) {

		if (null != listView && null != adapter) {

			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled here, and closing goes through dismiss, so a subclass
		// override of dismiss also changes what the back button does.
		if( v.getId() == R.id.LButton ){
			dismiss();
		}		
	}

}
