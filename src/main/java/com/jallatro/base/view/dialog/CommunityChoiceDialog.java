/*
 * Dialog that lists CommunityInfo entries by name from a fixed layout, with the rows supplied by
 * the inner adapter. Taps go straight to the caller's item-click listener. The dialog sizes its
 * panel to a share of the screen and can be cancelled.
 */
package com.jallatro.base.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.dialog.BaseFrameworkDialog;
import com.framework.lib.util.WindowDispaly;
import com.jallatro.base.R;
import com.jallatro.base.module.owner.model.CommunityInfo;

import java.util.ArrayList;
import java.util.List;

public class CommunityChoiceDialog extends BaseFrameworkDialog {

	private AdapterView.OnItemClickListener mOnItemClickListener = null;
	private ArrayList<CommunityInfo> mDatas;

	/**
	 * Uses the base class's default theme; the other constructor takes a theme explicitly.
	 */
	public CommunityChoiceDialog(Context context, AdapterView.OnItemClickListener onItemClickListener, ArrayList<CommunityInfo> datas) {
		super(context);
		mDatas = datas;
		this.mOnItemClickListener = onItemClickListener;
	}

	public CommunityChoiceDialog(Context context, int theme, AdapterView.OnItemClickListener onItemClickListener, ArrayList<CommunityInfo> datas) {
		super(context, theme);
		mDatas = datas;
		this.mOnItemClickListener = onItemClickListener;
	}

	@Override
	protected int bindLayoutId() {
		return R.layout.view_community_choice_dialog;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		ListView listView = (ListView) findViewById(R.id.listView);
		if (mOnItemClickListener != null) {
			listView.setOnItemClickListener(mOnItemClickListener);
		}
		listView.setAdapter(new CommunityAdapter(getContext(), mDatas));
		LinearLayout layout = (LinearLayout) findViewById(R.id.alert_ll);
		int maxHeight = (WindowDispaly.getHeight()) / 2;
		// Casting to FrameLayout.LayoutParams requires the alert_ll panel to sit inside a
		// FrameLayout in that layout.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
		params.width = WindowDispaly.getWidth() * 3 / 4;
		// The height is always half the screen, not a maximum: on a 1080x1920 screen the panel is
		// 810 wide and 960 tall however few entries there are.
		params.height = maxHeight;
		layout.setLayoutParams(params);

		setCancelable(true);
	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void initDatas() {

	}

	class CommunityAdapter extends CommonAdapter<CommunityInfo> {

		public CommunityAdapter(Context context, List<CommunityInfo> names) {
			super(context, names, R.layout.view_community_choice_item);
		}

		@Override
		public void convert(ViewHolder h, CommunityInfo item, int position) {
			TextView tv = (TextView) h.getView(R.id.name);
			// The item is stored as the TextView's tag, so a click handler that holds that view
			// can get the CommunityInfo back.
			tv.setTag(item);
			tv.setText(item.name);
		}
	}
}
