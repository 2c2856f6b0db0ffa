/*
 * Lets the user pick a start slot on one of several days for a chosen duration, then returns the
 * formatted start and end times. initDatas asks the server for the resource's available time
 * zones. Each returned DayInfo becomes a ViewPager page holding a grid of its TimeInfo slots.
 * Three fields hold the chosen duration and start: the radio group writes the duration, a tap on a
 * slot writes the start, and both adapters read them when drawing. Each change refreshes every
 * page. Submit turns the chosen start plus the duration into two strings.
 */
package com.jallatro.order.module.apply.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.T;
import com.framework.view.scroll.NoScrollGridView;
import com.framework.view.vp.AutoHeightViewPager;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.utils.TimeUtil;
import com.jallatro.base.view.tab.PagerSlidingTabStrip;
import com.jallatro.order.R;
import com.jallatro.order.module.apply.action.ApplyRequestSetting;
import com.jallatro.order.module.apply.logic.ApplyProcessor;
import com.jallatro.order.module.apply.model.DayInfo;
import com.jallatro.order.module.apply.model.TimeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 资源时间段选择
 */
public class ResourceTimeListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Marker returned in extra_data1; the resource list uses 1.
	 */
	public final static int TIME_SUCCESS = 2;
	private String mResourceId;
	private ArrayList<DayInfo> mDatas;
	private PagerSlidingTabStrip mIndicator;
	private RadioGroup mHoursGroup;
	private AutoHeightViewPager mViewPager;
	private DayPagerAdapter mTimePageAdapter;
	/**
	 * Duration in milliseconds, added to the start time on submit; hours3, for example, sets 2 ×
	 * 3,600,000 = 7,200,000.
	 */
	private long mChoosedTimeSize;
	/**
	 * Set by the radio group to 1, 3, 5, 7 or 9. It picks which showNHour flag of a slot applies,
	 * and it is also the number of trailing cells each grid drops. At 0 (nothing checked) no flag
	 * matches, so no slot can be selected.
	 */
	private int mChoosedTimeType;
	/**
	 * The hour value of the selected TimeInfo; 0 means nothing is selected, and submit refuses in
	 * that case.
	 */
	private long mChoosedTimes;

	@Override
	protected int bindLayoutId() {
		return R.layout.oa_resource_timerange;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initViews(Bundle savedInstanceState) {
		mViewPager = (AutoHeightViewPager) findViewById(R.id.viewPager);
		mIndicator = (PagerSlidingTabStrip) findViewById(R.id.indicator);
		mHoursGroup = (RadioGroup) findViewById(R.id.hoursGroup);
		// Converts 15 dp to pixels for the tab text.
		mIndicator.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()));
		String title = getIntent().getStringExtra("extra_data1");
		if (!TextUtils.isEmpty(title)) {
			((TextView) findViewById(R.id.title)).setText(title);
		} else {
			((TextView) findViewById(R.id.title)).setText(R.string.resource_list_tile);
		}
		mHoursGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.hours2) {
					// 两个小时
					mChoosedTimeSize = 1000 * 60 * 60;
					mChoosedTimeType = 1;
				} else if (checkedId == R.id.hours3) {
					// 三个小时
					mChoosedTimeSize = 1000 * 60 * 60 * 2;
					mChoosedTimeType = 3;
				} else if (checkedId == R.id.hours4) {
					// 四个小时
					mChoosedTimeSize = 1000 * 60 * 60 * 3;
					mChoosedTimeType = 5;
				} else if (checkedId == R.id.hours5) {
					// 五个小时
					mChoosedTimeSize = 1000 * 60 * 60 * 4;
					mChoosedTimeType = 7;
				} else if (checkedId == R.id.hours6) {
					// 六个小时
					mChoosedTimeSize = 1000 * 60 * 60 * 5;
					mChoosedTimeType = 9;
				}
				// Clears the selection on every duration change, then redraws the pages under the
				// new type.
				mChoosedTimes = 0;
				if (mTimePageAdapter != null) {
					mTimePageAdapter.notifyDataSetChanged();
				}
			}
		});
		createLoadingDialog(false, R.string.loading);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.LButton).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	@Override
	protected void initDatas() {
		Bundle bundle = getIntent().getExtras();
		mResourceId = bundle.getString("extra_data2");
		if (mResourceId != null) {
			showLoadingDialog();
			HashMap<String, String> requestData = new HashMap<String, String>();
			requestData.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
			requestData.put("resInstId", mResourceId);
			processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.RESINS_AVAIL_TIMEZONES, requestData);
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.LButton) {
			finish();
		} else if (v.getId() == R.id.submit) {
			// With a start of S and hours3 checked, the end is S + 7,200,000 ms; both values are
			// formatted without year or seconds.
			if (mChoosedTimes > 0) {
				long endTime = mChoosedTimes + mChoosedTimeSize;
				String startTimeStr = TimeUtil.formatTimeNoYearNoSecond(mChoosedTimes);
				String endTimeStr = TimeUtil.formatTimeNoYearNoSecond(endTime);
				// Reuses the launching intent, so the caller's extras come back with the chosen
				// times.
				Intent in = getIntent();
				in.putExtra("extra_data1", TIME_SUCCESS);
				in.putExtra("extra_data2", startTimeStr);
				in.putExtra("extra_data3", endTimeStr);
				setResult(RESULT_OK, in);
				finish();
			} else {
				show("请选择时间");
			}
		}
	}

	// 天的
	public class DayPagerAdapter extends PagerAdapter {
		int padding = getResources().getDimensionPixelSize(R.dimen.x24);

		public CharSequence getPageTitle(int position) {
			DayInfo item = mDatas.get(position);
			// The tab title is two lines: the weekday, then the day string.
			return item.weekDay + "\n" + item.dayStr;
		}

		@Override
		public int getCount() {
			return mDatas != null ? mDatas.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE for every page makes notifyDataSetChanged rebuild the cached
			// pages too, so colours follow a new selection or duration.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a fresh grid. All grids share this activity's onItemClick, which finds
			// the day from the pager's current item.
			NoScrollGridView gv = new NoScrollGridView(ResourceTimeListActivity.this);
			gv.setGravity(Gravity.CENTER);
			gv.setVerticalSpacing(padding / 2);
			gv.setHorizontalSpacing(padding / 2);
			gv.setVerticalScrollBarEnabled(false);
			gv.setPadding(padding, padding, padding, padding);
			gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// 去除gridview选中效果
			gv.setSelector(R.color.transparent);
			gv.setNumColumns(GridView.AUTO_FIT);
			gv.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.x120));
			gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gv.setOnItemClickListener(ResourceTimeListActivity.this);
			// The grid shows only the times list of the day at this page position.
			TimeAdapter adapter = new TimeAdapter(ResourceTimeListActivity.this, mDatas.get(position).times, R.layout.oa_resource_time_item);
			gv.setAdapter(adapter);
			container.addView(gv);
			return gv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	class TimeAdapter extends CommonAdapter<TimeInfo> {

		/**
		 * Colours are resolved once for each adapter.
		 */
		int gray2 = getResources().getColor(R.color.gray2);
		int gray3 = getResources().getColor(R.color.gray3);
		int white = getResources().getColor(R.color.white);

		public TimeAdapter(Context context, List<TimeInfo> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public int getCount() {
			int size = 0;
			if (mDatas != null) {
				// The cell count is the list size minus mChoosedTimeType, with 0 as the floor.
				// With 10 entries and type 3, 7 cells are shown; the last 3 are hidden.
				size = mDatas.size() - mChoosedTimeType;
				if (size <= 0) {
					size = 0;
				}
			}
			return size;
		}

		@Override
		public void convert(ViewHolder h, TimeInfo item, int position) {
			TextView dayStr = (TextView) h.getView(R.id.dayStr);
			TextView full = (TextView) h.getView(R.id.full);
			View view = h.getView(R.id.item);
			// Status 0 and status 2 are both drawn grey; only status 2 also shows the "full"
			// label.
			if (item.status == 0) {
				full.setVisibility(View.GONE);
				dayStr.setTextColor(gray3);
				view.setBackgroundResource(R.drawable.b5_fill_stroke_c4_oval_pre);
			} else if (item.status == 1) {
				full.setVisibility(View.GONE);
				// The selected slot is drawn white on a filled oval.
				if (item.hour == mChoosedTimes) {
					dayStr.setTextColor(white);
					view.setBackgroundResource(R.drawable.b3_fill_c4_oval);
				} else if (mChoosedTimeType == 1 && item.show1Hour == false || (mChoosedTimeType == 3 && item.show2Hour == false) || (mChoosedTimeType == 5 && item.show3Hour == false)
						|| (mChoosedTimeType == 7 && item.show4Hour == false)
						|| (mChoosedTimeType == 9 && item.show5Hour == false)) {
					// A status 1 slot whose flag for the current duration is false is drawn grey,
					// like an unavailable slot.
					dayStr.setTextColor(gray3);
					view.setBackgroundResource(R.drawable.b5_fill_stroke_c4_oval_pre);
				} else {
					dayStr.setTextColor(gray2);
					view.setBackgroundResource(R.drawable.b5_stroke_c4_oval);
				}
			} else if (item.status == 2) {
				full.setVisibility(View.VISIBLE);
				dayStr.setTextColor(gray3);
				view.setBackgroundResource(R.drawable.b5_fill_stroke_c4_oval_pre);
			}
			dayStr.setText(item.hourStr);
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		dismissLoadingDialog();
		// On a non-zero code the server's description is shown as a toast through the application
		// context.
		if (response.getResultCode() == 0) {
			if (request.getActionId() == ApplyRequestSetting.RESINS_AVAIL_TIMEZONES
					&& response.getResultData() != null) {
				mDatas = (ArrayList<DayInfo>) response.getResultData();
				// The adapter is kept in a field so the radio listener and slot taps can refresh
				// it.
				mViewPager.setAdapter(mTimePageAdapter = new DayPagerAdapter());
				mIndicator.setViewPager(mViewPager);
			}
		} else {
			T.show(FrameworkInitializer.getContext(), response.getResultDesc());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped position is taken as an index into the current page's day, which assumes the
		// tapped grid is the visible page.
		int pageIndex = mViewPager.getCurrentItem();
		// The bounds check uses the full times list, not the shortened cell count.
		if (mDatas.get(pageIndex).times.size() > position) {
			TimeInfo info = mDatas.get(pageIndex).times.get(position);
			if (info.status == 1) {
				// Uses the same type-to-flag mapping as convert, so only slots drawn as selectable
				// can be chosen.
				if (mChoosedTimeType == 1 && info.show1Hour
						|| mChoosedTimeType == 3 && info.show2Hour
						|| mChoosedTimeType == 5 && info.show3Hour
						|| mChoosedTimeType == 7 && info.show4Hour
						|| mChoosedTimeType == 9 && info.show5Hour) {
					mChoosedTimes = info.hour;
					// Redraws all pages so the old highlight is cleared and the new slot is
					// highlighted.
					mTimePageAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
