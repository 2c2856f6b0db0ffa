/*
 * A bottom popup that shows two groups of filter options read from a JSON array, each group in a
 * grid with exactly one highlighted item. The constructor stores the array before calling init().
 * initDatas turns the first two group objects into ScreenCondition lists and adapters. Tapping a
 * grid item only moves that grid's highlight. Confirm passes the highlighted item of each grid to
 * the listener and closes the window, and reset moves both highlights back to the first item.
 */
package com.jallatro.order.module.apply.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.view.scroll.NoScrollGridView;
import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.order.R;
import com.jallatro.order.module.apply.model.ScreenCondition;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyScreenWindow extends BasePopupWindowV2 implements OnClickListener {
	
    NoScrollGridView mGridView1;
    NoScrollGridView mGridView2;
    
    /**
     * The lists stay index-aligned with their adapters, so an adapter's selected position can be
     * used directly as an index into its list.
     */
    ArrayList<ScreenCondition> mList1;
    ArrayList<ScreenCondition> mList2;
    
    ItemAdapter mAdapter1;
    ItemAdapter mAdapter2;
    
    /**
     * Expected to hold group objects, each with a "title", a "code" and a "result" array of option
     * objects.
     */
    JSONArray mData;
    
    /**
     * onClick calls this without a null check, so it must be set before the user can press
     * confirm.
     */
    OnConfirmListener mListener;
    
	/**
	 * 构造方法
	 * 
	 */
	@SuppressLint("InflateParams")
	public ApplyScreenWindow(Context context, JSONArray data) {
		super(context);
		mData = data;
		init();
	}

	@Override
	protected void initSettings() {
		super.initSettings();
		fullScreen(false);
		gravity(Gravity.BOTTOM);
		backgroundColorRes(R.color.white);
		backgroundAlignEnable(true);
		backgroundAlignGravity(Gravity.TOP);
	}

	@Override
	protected int bindAnimationOrRes() {
		return 0;
	}

	@Override
	protected int bindLayoutId() {
		return R.layout.view_apply_screen_popup;
	}

	@Override
	protected void initViews() {
		mGridView1 = (NoScrollGridView) findViewById(R.id.grid1);
		// A cache colour hint of 0 is transparent, which keeps the grid from drawing a solid
		// colour behind its items while scrolling.
		mGridView1.setCacheColorHint(0);
		
		mGridView2 = (NoScrollGridView) findViewById(R.id.grid2);
		mGridView2.setCacheColorHint(0);
	}

	@Override
	protected void initEvents() {
		mGridView1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the highlight changes here; nothing reaches the listener until confirm is
				// pressed.
				mAdapter1.setSelected(position);
			}
		});
		
		mGridView2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mAdapter2.setSelected(position);
			}
		});
		
		findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.reset).setOnClickListener(this);
	}

	@Override
	protected void initDatas() {
		// mData must not be null. Only the first two entries are read, and any further groups are
		// ignored.
		int len = mData.length();
		if (len > 0) {
			JSONObject group1 = mData.optJSONObject(0);
			JSONObject group2 = mData.optJSONObject(1);
			// If there is only one group, an empty object stands in for the second, so its title
			// shows as "" and mList2 stays empty.
			if (group2 == null) {
				group2 = new JSONObject();
			}
			
			((TextView) findViewById(R.id.text1)).setText(group1.optString("title"));
			((TextView) findViewById(R.id.text2)).setText(group2.optString("title"));
			
			mList1 = new ArrayList<ScreenCondition>();
			mList2 = new ArrayList<ScreenCondition>();
			
			JSONArray result = group1.optJSONArray("result");
			if (result != null && result.length() > 0) {
				for (int i = 0; i < result.length(); i++) {
					JSONObject obj = result.optJSONObject(i);
					
					// Every option also gets its group's "code", so the object handed to the
					// listener carries the group code as well as its own id, value and
					// templateCode.
					ScreenCondition item = new ScreenCondition(obj.optString("id"), obj.optString("val"));
					item.templateCode = obj.optString("templateCode");
					item.code = group1.optString("code");
					mList1.add(item);
				}
			}
			
			result = group2.optJSONArray("result");
			if (result != null && result.length() > 0) {
				for (int i = 0; i < result.length(); i++) {
					JSONObject obj = result.optJSONObject(i);
					
					ScreenCondition item = new ScreenCondition(obj.optString("id"), obj.optString("val"));
					item.templateCode = obj.optString("templateCode");
					item.code = group2.optString("code");
					mList2.add(item);
				}
			}
			
			mAdapter1 = new ItemAdapter(getContext(), mList1, R.layout.view_apply_screen_item);
			mAdapter2 = new ItemAdapter(getContext(), mList2, R.layout.view_apply_screen_item);
			
			mGridView1.setAdapter(mAdapter1);
			mGridView2.setAdapter(mAdapter2);
			
		} else {
			// With an empty array the lists and adapters stay null. Confirm then reports two
			// nulls, reset does nothing, and setSelectedType would fail on the null mList2.
			show("未获取到筛选条件");
		}
	}
	
	/**
	 * Highlights the option in the second grid whose templateCode matches. The loop keeps going
	 * after a match, so with duplicates the last match wins, and a code that matches nothing
	 * leaves the highlight as it was.
	 */
	public void setSelectedType(String templateCode) {
		if (!TextUtils.isEmpty(templateCode)) {
			for (int i = 0; i < mList2.size(); i++) {
				if (templateCode.equals(mList2.get(i).templateCode)) {
					mAdapter2.setSelected(i);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
        if (id == R.id.confirm) {
        	// Selection starts at 0, so the first option is reported unless the user picked
        	// another one. A group with no options is reported as null.
        	ScreenCondition condition1 = null, condition2 = null;
        	if (mList1 != null && !mList1.isEmpty()) {
        		condition1 = mList1.get(mAdapter1.getSelected());
			}
        	if (mList2 != null && !mList2.isEmpty()) {
        		condition2 = mList2.get(mAdapter2.getSelected());
			}
        	mListener.onConfirm(condition1, condition2);
        	dismiss();
        } else if (id == R.id.reset) {
        	// Checking both adapters skips the reset when no data was loaded, because the adapters
        	// are only created in initDatas.
        	if (mAdapter1 != null && mAdapter2 != null) {
        		mAdapter1.setSelected(0);
        		mAdapter2.setSelected(0);
        	}
        } 
	}
	
	public void setOnConfirmListener(OnConfirmListener listener) {
		this.mListener = listener;
	}
	
	class ItemAdapter extends CommonAdapter<ScreenCondition> {

		/**
		 * Starting at 0 means the first option is highlighted as soon as the grid is shown.
		 */
		int selected = 0;
		public ItemAdapter(Context context, List<ScreenCondition> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, ScreenCondition item, int position) {
			helper.setText(R.id.name, item.val);
			
			TextView name = helper.getView(R.id.name);
			// Each bound row sets its selected state both ways, because a reused view may still
			// carry the state of the row it showed before.
			if (selected == position) {
				name.setSelected(true);
			} else {
				name.setSelected(false);
			}
		}

		public void setSelected(int set) {
			selected = set;
			// Re-binding all rows clears the old highlight and draws the new one.
			notifyDataSetChanged();
		}
		
		public int getSelected() {
			return selected;
		}
	}

	public interface OnConfirmListener {
		/**
		 * The first argument comes from the first grid and the second from the second grid, and
		 * either can be null when its group has no options.
		 */
		public void onConfirm(ScreenCondition dispatch, ScreenCondition apply);
	}
	
}
