/*
 * Shows a popup list of id/value items and reports the chosen ones to an OnChoosedListener as a
 * name string and an id string. The selection lives in each item's isChecked flag on the caller's
 * own list, which the window changes in place. In single mode a tap marks only that item, reports
 * it at once and closes the window. In multiple mode taps toggle items, and the right button
 * reports every checked item joined with commas. setChecked lets a caller pre-mark items by id
 * before showing the window.
 */
package com.jallatro.task.module.task.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.application.FrameworkInitializer;
import com.jallatro.base.base.BasePopupWindow;
import com.jallatro.task.R;
import com.jallatro.task.module.task.adapter.MultiAdapter;
import com.jallatro.task.module.task.adapter.SingleAdapter;
import com.jallatro.task.module.task.model.IdValueInfo;

import java.util.ArrayList;

public class ChoiceWindow extends BasePopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Context mContext;
	private CommonAdapter<IdValueInfo> mAdapter;
	private ArrayList<IdValueInfo> mDataList;
	private OnChoosedListener mListener;
	private ListView mListView;
	private boolean mIsMultiple;

	/**
	 * Defaults to single selection.
	 */
	public ChoiceWindow(Context context, OnChoosedListener listener, String title, ArrayList<IdValueInfo> dataList) {
		this(context, listener, title, dataList, false);
	}

	@Override
	protected int bindLayoutId() {
		return R.layout.view_listview;
	}

	/**
	 * The fields are assigned before init() because initViews reads mIsMultiple and mDataList to
	 * choose the adapter.
	 */
	public ChoiceWindow(Context context, OnChoosedListener listener, String title, ArrayList<IdValueInfo> dataList, boolean isMultiple) {
		super(context);
		mContext = context;
		mDataList = dataList;
		mListener = listener;
		mIsMultiple = isMultiple;
		init();
		TextView titleTV = (TextView) findViewById(R.id.title);
		titleTV.setText(title);
	}

	@Override
	protected void initViews() {
		mListView = (ListView) findViewById(R.id.list);
		findViewById(R.id.LButton).setOnClickListener(this);
		Button rBtn = (Button) findViewById(R.id.RButton);
		// Only multiple mode needs an explicit confirm button; in single mode the tap itself
		// confirms, so the button is hidden.
		if (mIsMultiple) {
			mAdapter = new MultiAdapter(mContext, mDataList);
			rBtn.setVisibility(View.VISIBLE);
			rBtn.setText(R.string.sure);
			rBtn.setOnClickListener(this);
		} else {
			mAdapter = new SingleAdapter(mContext, mDataList);
			rBtn.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initEvents() {
		mListView.setSelector(R.drawable.listview_selector);
		mListView.setDivider(FrameworkInitializer.getContext().getResources().getDrawable(R.color.common_line));
		mListView.setDividerHeight(1);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setCacheColorHint(FrameworkInitializer.getContext().getResources().getColor(R.color.transparent));// 防止拖动黑屏
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initDatas() {
	}

	@Override
	public int getAnimationStyle() {
		return R.style.RightToLeftAnim;
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.LButton) {
			dismiss();
		} else if (id == R.id.RButton) {
			// Collects checked items in list order. For example, checked (A,1) and (C,3) become
			// "A,C" and "1,3"; with nothing checked, both strings are empty.
			StringBuilder nameBuilder = new StringBuilder();
			StringBuilder idBuilder = new StringBuilder();
			for (IdValueInfo item : mDataList) {
				if (item.isChecked) {
					nameBuilder.append(item.name).append(",");
					idBuilder.append(item.id).append(",");
				}
			}
			// strip the trailing separator, if anything was checked
			String nameStr = nameBuilder.length() > 0 ? nameBuilder.substring(0, nameBuilder.length() - 1) : "";
			String idStr = idBuilder.length() > 0 ? idBuilder.substring(0, idBuilder.length() - 1) : "";
			if (mListener != null) {
				mListener.onChooseClick(nameStr, idStr);
			}
			// The window closes after confirming even when no listener is set.
			dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final IdValueInfo item = mDataList.get(position);
		if (mIsMultiple) {
				// Only the element whose indexOf equals the tapped position flips, so the other
				// items keep their state.
				for (IdValueInfo dataItem : mDataList) {
					if (mDataList.indexOf(dataItem) == position) {
						dataItem.isChecked = !dataItem.isChecked;
					}
				}
			mAdapter.notifyDataSetChanged();
		} else {
			// Every item is rewritten, so a previous choice is cleared and only the tapped
			// position stays checked.
			for (IdValueInfo dataItem : mDataList) {
				dataItem.isChecked = mDataList.indexOf(dataItem) == position;
			}
			mAdapter.notifyDataSetChanged();
			// Without a listener the window stays open and only shows the new mark.
			if (mListener != null) {
				mListener.onChooseClick(item.name, item.id);
				dismiss();
			}
		}
	}

	/**
	 * Marks every item whose id matches and leaves other marks untouched, so calling it twice adds
	 * a second mark rather than moving it. A null or empty id does nothing.
	 */
	public void setChecked(String id) {
		if (!TextUtils.isEmpty(id)) {
			if (mDataList != null) {
				for (IdValueInfo dataItem : mDataList) {
					if (id.equals(dataItem.id)) {
								dataItem.isChecked = true;
					}
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}
}
