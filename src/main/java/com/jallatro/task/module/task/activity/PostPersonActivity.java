/*
 * Lists the people holding the posts whose IDs arrive in extra_data1, fetched once through
 * QUERY_USERS_BY_POSTIDS. initViews styles the list and turns off both pull gestures, and
 * initDatas sends the single request. onProcessSuccessResult then fills the list with names or
 * shows the empty view.
 */
package com.jallatro.task.module.task.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.task.R;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.logic.TaskProcessor;
import com.jallatro.task.module.task.model.IdValueInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>岗位人员showActivity<br></p>
 */
public class PostPersonActivity extends BaseActivity implements View.OnClickListener{
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	
	@Override
	protected int bindLayoutId() {
		return R.layout.task_post_person;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		((TextView) findViewById(R.id.title)).setText(R.string.task_post_person_detail);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);
		// With both pulls off, the list never refreshes or pages, so the request from initDatas is
		// the only load.
		mPullToRefreshListView.setPullLoadEnabled(false);
		mPullToRefreshListView.setPullRefreshEnabled(false);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setSelector(R.drawable.listview_selector);
		mListView.setDivider(ContextCompat
				.getDrawable(this, R.color.common_line2));
		mListView.setCacheColorHint(getResources().getColor(
				R.color.transparent));
		mListView.setBackgroundColor(Color.WHITE);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setDividerHeight(1);
		createLoadingDialog(true,R.string.loading);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.LButton).setOnClickListener(this);
	}

	@Override
	protected void initDatas() {
		String ids = getIntent().getStringExtra(
				"extra_data1");

		// With no post IDs nothing is requested, and neither the list nor the empty view is shown.
		if (!TextUtils.isEmpty(ids)) {
			JSONObject requestData = new JSONObject();
			try {
				requestData.put("postIds", ids);
				// Only page 1 with a page length of 300 is requested and no later page follows, so
				// at most that many people are listed, as far as the server honours pageLength.
				requestData.put("pageNo", 1);
				requestData.put("pageLength", 300);
				showLoadingDialog();
				processNetAction(TaskProcessor.getInstance(),
						TaskRequestSetting.QUERY_USERS_BY_POSTIDS,
						requestData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.LButton) {
			finish();
		}
	}

	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		dismissLoadingDialog();
		// A non-zero result code only closes the loading dialog, and the screen stays blank.
		if (response.getResultCode() == 0) {
			if (request.getActionId() == TaskRequestSetting.QUERY_USERS_BY_POSTIDS) {
				ArrayList<IdValueInfo> list = (ArrayList<IdValueInfo>) response
						.getResultData();
				// A null or empty list reveals normal_empty instead of setting an adapter.
				if (list != null && list.size() > 0) {
					PostPersonAdapter adapter = new PostPersonAdapter(
							this, list);
					mListView.setAdapter(adapter);
				} else {
					findViewById(R.id.normal_empty).setVisibility(
							View.VISIBLE);
				}
			}
		}
	}
	
	class PostPersonAdapter extends CommonAdapter<IdValueInfo> {

		public PostPersonAdapter(Context context, List<IdValueInfo> datas) {
			super(context, datas, R.layout.view_single_item);
		}

		@Override
		public void convert(final ViewHolder h,
				final IdValueInfo item, int position) {

			// Rows reuse view_single_item, which also has a checked marker; it is hidden because
			// no item can be chosen here.
			h.setText(R.id.name, item.name);
			h.getView(R.id.checked).setVisibility(
					View.GONE);

		}
	}
	
}
