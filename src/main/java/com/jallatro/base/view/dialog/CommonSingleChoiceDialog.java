/*
 * Plain single-choice list dialog with no title or buttons. It builds a ListView in code with a
 * white background and one-pixel dividers, attaches the caller's adapter and click listener, and
 * makes the list the whole content view. Handling a selection is up to the caller's listener,
 * because the dialog stores no chosen position.
 */
package com.jallatro.base.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.dialog.BaseFrameworkDialog;
import com.jallatro.base.R;

public class CommonSingleChoiceDialog<T> extends BaseFrameworkDialog implements AdapterView.OnItemClickListener {
	private ListView mListView;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private CommonAdapter<T> mCommonAdapter;
	private Context mContext;
	
	public CommonSingleChoiceDialog(Context context, int theme, AdapterView.OnItemClickListener onItemClickListener, CommonAdapter<T> adapter) {
		super(context,theme);
		this.mContext = context;
		mCommonAdapter = adapter;
		mOnItemClickListener = onItemClickListener;
	}

	/**
	 * Uses the CustomDialog style resource as the theme.
	 */
	public CommonSingleChoiceDialog(Context context, AdapterView.OnItemClickListener onItemClickListener, CommonAdapter<T> adapter) {
		this(context,R.style.CustomDialog, onItemClickListener, adapter);
	}
	
	@Override
	protected int bindLayoutId() {
		// Returns 0 because the content comes from the ListView that initViews creates, not from a
		// layout resource.
		return 0;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mListView = new ListView(mContext);
		mListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// A transparent cache hint and zero fading edge keep the white background from being
		// tinted or faded while the list scrolls.
		mListView.setCacheColorHint(0);
		mListView.setFadingEdgeLength(0);
		// The divider drawable comes from a colour resource and is one pixel tall.
		mListView.setDivider(mContext.getResources().getDrawable(R.color.common_line));
		mListView.setDividerHeight(1);
		
		mListView.setBackgroundColor(findColor(R.color.white));
		
		// Both are optional: without a listener taps do nothing, and without an adapter the list
		// stays empty.
		if (mOnItemClickListener != null) {
			mListView.setOnItemClickListener(mOnItemClickListener);
		}
		if (mCommonAdapter != null) {
			mListView.setAdapter(mCommonAdapter);
		}
		mListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(mListView);
	}

	@Override
	protected void initEvents() {
		
	}

	@Override
	protected void initDatas() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only redraws the rows; the clicked position is not stored.
		mCommonAdapter.notifyDataSetChanged();
	}
}
