/*
 * Multi-select popup that lists InitDataA options with checkboxes, passing ids from an AttrValueD
 * value to the adapter as the preselection. Tapping a row flips that item's isDefault flag in the
 * list and redraws the list. The OK button gathers every flagged item into one AttrValueD with
 * parallel ids and names lists, passes it to the listener and closes. With an empty list the OK
 * button is hidden.
 */
package com.framework.template.popup;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.template.R;
import com.framework.template.adapter.CheckboxAdapter;
import com.framework.template.listener.OnChoosedListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.init.InitDataA;
import com.framework.template.model.value.AttrValueD;

import java.util.ArrayList;

/**
 * 复选框弹出窗口
 */
public class CheckBoxWindow extends BaseListViewPopupWindow<InitDataA> {

	private ArrayList<String> mHasSelectedIds;

	public CheckBoxWindow(Context context, OnChoosedListener listener, TemplateViewInfo data) {
		super(context, listener,data.title, null);
		// The list is assigned after the super call, which received null; its items are changed in
		// place as selections toggle.
		mListData = (ArrayList<InitDataA>) data.initData;
		// Any other attrValue type leaves mHasSelectedIds null.
		mHasSelectedIds = (null != data.attrValue && data.attrValue instanceof AttrValueD) ? ((AttrValueD) data.attrValue).ids
				: null;
//		最后调用 init 方法，触发 initViews 方法等。
		init();
	}

	@Override
	protected int bindLayoutId() {
		return R.layout.template_view_listview_bbtn;
	}

	@Override
	protected void initViews() {
		super.initViews();
		Button rbtn = (Button) findViewById( R.id.RButton );
		rbtn.setVisibility( View.VISIBLE );
		rbtn.setText( R.string.ok );
		rbtn.setOnClickListener( this );		
	}
//	在 initDatas 中调用 setEmptyView 方法，关闭 dissLoadingDialog
	@Override
	protected void initDatas() {
		CheckboxAdapter adapter = new CheckboxAdapter(getContext(), mListData, mHasSelectedIds);
		setAdapter(adapter);

		setEmptyView();
		dismissLoadingDialog();
	}

	@Override
	public boolean setEmptyView() {
		boolean result = false;
		if (super.setEmptyView()) {
			// RButton is hidden only when the base class attached the empty view, meaning the list
			// is null or empty.
			findViewById( R.id.RButton ).setVisibility( View.GONE );
			result = true;
		}
		return result;
	}
	
//	item 点击的时候，直接在 mListData 上记录选中的结果；
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Guards the index against the list size. Each tap flips the flag: false becomes true on
		// the first tap and false again on the second.
		if (null != mListData && mListData.size() > position) {
			mListData.get(position).isDefault = !mListData.get(position).isDefault;
			((CommonAdapter) mListView.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if( v.getId() == R.id.RButton ){
			if (null != mListener) {
    			// dValue stays null when no item is flagged, so the listener then receives null
    			// rather than empty lists.
    			AttrValueD dValue = null;
    			for (InitDataA item : mListData) {
    				if( item.isDefault ){
    					if (null == dValue) {
    						dValue = new AttrValueD();
							dValue.ids = new ArrayList<String>();
							dValue.names = new ArrayList<String>();
						}
    					// ids and names are appended together, so index i in both lists refers to
    					// the same item.
    					dValue.ids.add( item.id );
    					dValue.names.add( item.value );
    				}
    			}
    			mListener.onChooseClick(dValue);
    		}
    		dismiss();
		}else{
		// Other views, such as the back button, fall through to the base handler.
		super.onClick(v);	
		}
	}

}
