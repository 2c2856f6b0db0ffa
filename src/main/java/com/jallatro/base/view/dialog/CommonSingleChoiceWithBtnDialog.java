/*
 * Single-choice list dialog that records the tapped row and reports it through
 * OnSingleChoosedListener. With a non-empty title it inflates a layout that has a title, OK and
 * Cancel, puts a ListView two-fifths of the screen tall inside it, and reports the remembered
 * position when OK is pressed. With no title it uses the bare list as content and has no buttons.
 * Each tap stores the position, tells the listener at once and redraws the adapter so the rows can
 * show the choice.
 */
package com.jallatro.base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.dialog.BaseFrameworkDialog;
import com.framework.lib.util.WindowDispaly;
import com.jallatro.base.R;

public class CommonSingleChoiceWithBtnDialog<T> extends BaseFrameworkDialog implements AdapterView.OnItemClickListener {
	private ListView mListView;
	private OnSingleChoosedListener mOnSingleChoosedListener;
	private CommonAdapter<T> mCommonAdapter;
	private String mTitleStr;
	/**
	 * Stays -1 until a row is tapped, so pressing OK before any tap reports -1.
	 */
	private int mHasChoosedPosition = -1;

	public CommonSingleChoiceWithBtnDialog(Context context, int theme,
			OnSingleChoosedListener onSingleChoosedListener, CommonAdapter<T> adapter, String titleStr) {
		super(context, theme);
		mCommonAdapter = adapter;
		mOnSingleChoosedListener = onSingleChoosedListener;
		this.mTitleStr = titleStr;
	}

	@Override
	protected int bindLayoutId() {
		// The title decides the layout: with no title it returns 0, and initViews makes the
		// ListView alone the content.
		return TextUtils.isEmpty(mTitleStr) ? 0 : R.layout.view_single_choice_dialog;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mListView = new ListView(getContext());
		mListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mListView.setCacheColorHint(0);
		mListView.setFadingEdgeLength(0);
		mListView.setDivider(findDrawable(R.color.common_line));
		mListView.setDividerHeight(1);
		
		// The dialog itself handles item clicks, which is how the chosen position gets recorded.
		mListView.setOnItemClickListener(this);

		if (mCommonAdapter != null) {
			mListView.setAdapter(mCommonAdapter);
		}

		if (!TextUtils.isEmpty(mTitleStr)) {
			// The integer division runs first: a 1920-pixel screen gives 1920/5 = 384, times 2 =
			// 768, and a 1003-pixel screen gives 200*2 = 400.
			mListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, WindowDispaly.getHeight()/5*2));
			FrameLayout contain = (FrameLayout) findViewById(R.id.contain_fl);
			contain.addView(mListView);
			
			((TextView)findViewById(R.id.title_tv)).setText(mTitleStr);
			
			findViewById(R.id.ok_tv).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mOnSingleChoosedListener != null){
						// OK does not dismiss the dialog; closing after a confirm is left to the
						// listener, which receives this dialog.
						mOnSingleChoosedListener.onConfirm(CommonSingleChoiceWithBtnDialog.this, mHasChoosedPosition);
					}
				}
			});
			
			findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}else{
			mListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			setContentView(mListView);
		}
	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void initDatas() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mHasChoosedPosition = position;
		if(mOnSingleChoosedListener != null){
			// Fires on every tap before OK is pressed, so the listener also sees the choices made
			// along the way.
			mOnSingleChoosedListener.alreadyChoosed(this, position);
		}
		if(mCommonAdapter != null){
			mCommonAdapter.notifyDataSetChanged();
		}
	}

	public interface OnSingleChoosedListener {
		public void alreadyChoosed(Dialog dialog,int position);

		public void onConfirm(Dialog dialog,int position);
	}

	/**
	 * Replaces the listener given to the constructor; passing null stops both callbacks.
	 */
	public void setOnClickListener(OnSingleChoosedListener l) {
		mOnSingleChoosedListener = l;
	}
}
