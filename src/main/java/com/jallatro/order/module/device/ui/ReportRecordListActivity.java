/*
 * Lists inspection report records for one piece of equipment, loaded ten at a time from the server
 * with pull-down refresh and pull-up paging. The equipment code comes from an intent extra and is
 * sent with the job community id on every request. mPageNo is the paging cursor shared by both
 * pull directions and the result handler: pull-down resets it to 1, each non-empty successful page
 * moves it forward, and a page-1 result replaces the list while later pages are appended.
 */
package com.jallatro.order.module.device.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.view.refresh.PullToRefreshBase;
import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.order.R;
import com.jallatro.order.module.device.action.DeviceSetting;
import com.jallatro.order.module.device.logic.DeviceProcessor;
import com.jallatro.order.module.device.model.PatrolReportRecordInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @类名：ReportRecordListActivity
 * @功能：巡检报告列表
 *
 */
public class ReportRecordListActivity extends BaseActivity implements View.OnClickListener
{
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private ArrayList<PatrolReportRecordInfo> mReportRecordData;
	private ReportAdapter mReportAdapter;
	private String mEquipmentInstCode;
	/**
	 * Holds the next page to request, not the last one loaded.
	 */
	private int mPageNo = 1;

	@Override
	protected int bindLayoutId()
	{
		return R.layout.common_page_with_refresh_lv;
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);
		mPullToRefreshListView.setPullLoadEnabled(true);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setBackgroundResource(R.color.common_bg);
		mListView.setSelector(R.drawable.listview_selector);
		mListView.setDivider(findDrawable(R.color.common_bg));
		mListView.setDividerHeight(findDimension(R.dimen.x16));
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setCacheColorHint(findColor(R.color.transparent));
		((TextView)findViewById(R.id.title)).setText(R.string.device_report_record_list);
	}

	@Override
	protected void initEvents()
	{
		findViewById(R.id.LButton).setOnClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Pull-down always reloads from the first page.
				mPageNo = 1;
				getReuqest();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Pull-up asks for mPageNo as it stands, which the last non-empty success already
				// moved forward.
				getReuqest();
			}
		});
	}

	@Override
	protected void initDatas()
	{
		// The list and adapter are created only when extras are present.
		if(getIntent().getExtras() != null){
			mEquipmentInstCode =  getIntent().getExtras().getString("extra_data1");
			mReportRecordData = new ArrayList<PatrolReportRecordInfo>();
			mListView.setAdapter(mReportAdapter = new ReportAdapter(this, mReportRecordData, R.layout.device_report_item));
		}
		// Starts the first load through the refresh widget instead of calling getReuqest directly.
		mPullToRefreshListView.doPullRefreshing(true, 50L);
	}
	
	protected void getReuqest()
	{
		JSONObject requestJson = new JSONObject();
		try
		{
			requestJson.put("code", "getEquipmentRepairs");
			requestJson.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
			requestJson.put("equipmentInstCode", mEquipmentInstCode);
			requestJson.put("pageLength", 10);
			requestJson.put("pageNo", mPageNo);
			HashMap<String,String> requestData = new HashMap<String,String>();
			requestData.put("requestJson", requestJson.toString());
			processNetAction(DeviceProcessor.getInstance(), DeviceSetting.REPORT_RECORD_LIST,requestData);
		}catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v)
	{
		// Only the left button is given this listener, so any click here closes the screen.
		finish();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onProcessSuccessResult(IRequest request, IResponse response)
	{
		if(response.getResultCode() == 0){
			if(response.getResultData() != null){
				ArrayList<PatrolReportRecordInfo> tmp = (ArrayList<PatrolReportRecordInfo>) response.getResultData();
				// A page-1 result clears the old rows first, so a pull-down replaces the list
				// instead of adding duplicates.
				if(mPageNo==1 && mReportRecordData!=null){
					mReportRecordData.clear();
					mReportAdapter.notifyDataSetChanged();
				}
				// An empty page leaves mPageNo alone. For example, after pages 1 and 2 it stays 3,
				// so the next pull-up asks for page 3 again.
				if(tmp!=null && tmp.size()>0)
				{
					mPageNo+=1;
                    mReportRecordData.addAll(tmp);
                    mReportAdapter.notifyDataSetChanged();
				}
			}
		}
		// The empty view is attached only after the first response, so it does not flash before
		// loading.
		if (mListView.getEmptyView() == null) {
			mListView.setEmptyView(findViewById(R.id.normal_empty));
		}
        // Both indicators are stopped because the request may have come from either pull
        // direction.
        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
	}

	@Override
	public void onProcessFailResult(IRequest request, IResponse response)
	{
		super.onProcessFailResult(request, response);
		// A failure also ends both pulls and attaches the empty view, leaving the current rows and
		// mPageNo unchanged.
		if (mListView.getEmptyView() == null) {
			mListView.setEmptyView(findViewById(R.id.normal_empty));
		}
        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
	}
	
	class ReportAdapter extends CommonAdapter<PatrolReportRecordInfo>{


		public ReportAdapter(Context context, List<PatrolReportRecordInfo> mDatas, int itemLayoutId)
		{
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, PatrolReportRecordInfo item, int position)
		{
			// drop the seconds for display without changing the stored value
			String dateTime = item.dateTime;
			if(!TextUtils.isEmpty(dateTime))
			{
				// Expects at least three characters. For example, "12:30:45" is shown as "12:30".
				dateTime = dateTime.substring(0, dateTime.length() - 3);
			}
			helper.setText(R.id.time, dateTime);
			helper.setText(R.id.name, item.name);
			helper.setText(R.id.user, item.userName);
			helper.setText(R.id.desc, item.desc);
		}
	}
}
