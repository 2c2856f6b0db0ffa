/*
 * Bottom-aligned popup that lists the people or posts already chosen, each row with a delete
 * control. showViewBottomCenter copies the given items into the window's own list, sets the title
 * by kind and shows the window. Deleting a row removes it from that list and hands the removed
 * item to the OnChangeListener, so the caller can update its own selection. Rows can only be
 * deleted after setOnChangeListener has been called.
 */
package com.jallatro.task.module.task.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.task.R;
import com.jallatro.task.module.task.model.IdValueInfo;

import java.util.ArrayList;
import java.util.List;

public class ChoosedPPWindow extends BasePopupWindowV2 {
	private ListView mLv;
	private ChoosedAdapter mAdapter;
	private ArrayList<IdValueInfo> mData;
	private OnChangeListener mListener;

	public ChoosedPPWindow(Context mContext) {
		super(mContext);
		init();
	}
	
	@Override
	protected int bindLayoutId() {
		return R.layout.task_person_post_window;
	}
	
	@Override
	protected void initViews() {
		// The dimmed background is aligned to the bottom, matching where the list appears.
		backgroundAlignEnable(true);
		backgroundAlignGravity(Gravity.BOTTOM);
		mLv = (ListView) findViewById(R.id.listview);
		mData = new ArrayList<IdValueInfo>();
		mAdapter = new ChoosedAdapter(getContext(),mData);
		mLv.setAdapter(mAdapter);
	}
	
	@Override
	protected void initEvents() {
		// Tapping the outer layout closes the window.
		findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();	
			}
		});
	}

	@Override
	protected void initDatas() {

	}

	@Override
	protected int bindAnimationOrRes() {
		return 0;
	}

	/**
	 * The elements are copied into mData, so later deletions shrink only this window's list, not
	 * the caller's. The item objects themselves are shared.
	 */
	public void showViewBottomCenter(View anchor, ArrayList<IdValueInfo> data,boolean isContact) {
		mData.clear();
		mData.addAll(data);
		mAdapter.updateData(mData);
		TextView t = (TextView) findViewById(R.id.title);
		// isContact true titles the list as chosen people, otherwise as chosen posts.
		t.setText(isContact ? "已选人员":"已选岗位");
		showWindow(anchor);
	}	
	
	class ChoosedAdapter extends CommonAdapter<IdValueInfo> implements View.OnClickListener{
		public ChoosedAdapter(Context context, List<IdValueInfo> datas) {
			super(context, datas, R.layout.view_name_pp_item);
		}

		@Override
		public void convert(ViewHolder h, IdValueInfo item, int position) {
			h.setText(R.id.name, item.name);
			View delV = h.getView(R.id.delete);
			// The row's item is stored as the tag so the single shared click handler knows which
			// entry to remove.
			delV.setTag(item);
			delV.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// If no listener is set, tapping delete does nothing.
			if (v.getId() == R.id.delete&& mListener != null) {
				IdValueInfo item = (IdValueInfo) v.getTag();
				// remove drops the first element equal to the tagged item, then the listener is
				// told before the list redraws.
				mData.remove(item);
				mListener.onChange(item);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	
	public void setOnChangeListener(OnChangeListener listener){
		mListener = listener;
	}
	
	public interface OnChangeListener{
		public void onChange(IdValueInfo item);
	}
}
