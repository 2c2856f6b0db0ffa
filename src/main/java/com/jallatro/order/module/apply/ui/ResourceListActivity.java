/*
 * Shows the resource instances available to the user's community for one resource code, and hands
 * the one the user taps back to the caller. initViews sets the title and builds the loading
 * dialog. initDatas sends a RESINS_LIST request only when a code was passed in.
 * onProcessSuccessResult binds the returned list to the ListView, and onItemClick reads from that
 * same list, so taps do nothing until a response has arrived.
 */
package com.jallatro.order.module.apply.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.image.ImageLoaderUtil;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.config.FusionConfig;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.order.R;
import com.jallatro.order.module.apply.action.ApplyRequestSetting;
import com.jallatro.order.module.apply.logic.ApplyProcessor;
import com.jallatro.order.module.apply.model.ResourceInstInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 资源列表
 */
public class ResourceListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Marker written into extra_data1 of the result intent, so the caller can tell this result
	 * apart from the time picker's, which uses 2.
	 */
	public final static int RESOURCE_SUCCESS = 1;
	private String mHasSelectedId;
	/**
	 * Stays null until a successful RESINS_LIST response; onItemClick checks it before indexing.
	 */
	private ArrayList<ResourceInstInfo> mDatas;
	private ListView mListView;

	@Override
	protected int bindLayoutId() {
		return R.layout.common_page_with_lv;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mListView = (ListView) findViewById(R.id.list);
		// The caller may pass a title here; an empty or missing one falls back to the default
		// string.
		String title = getIntent().getStringExtra("extra_data1");
		if (!TextUtils.isEmpty(title)) {
			((TextView) findViewById(R.id.title)).setText(title);
		} else {
			((TextView) findViewById(R.id.title)).setText(R.string.resource_list_tile);
		}
		createLoadingDialog(true, R.string.loading);
	}

	@Override
	protected void initEvents() {
		mListView.setOnItemClickListener(this);
		findViewById(R.id.LButton).setOnClickListener(this);
	}

	@Override
	protected void initDatas() {
		String resCode = getIntent().getStringExtra("extra_data2");
		// Without a resource code no request is sent, so onProcessSuccessResult never runs and the
		// empty view is never attached.
		if (resCode != null) {
			showLoadingDialog();
			HashMap<String, String> requestData = new HashMap<String, String>();
			requestData.put("organId", UserInfoPreferences.getInstance()
					.getJobCommunityId());
			requestData.put("resCode", resCode);
			processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.RESINS_LIST, requestData);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.LButton) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores taps that arrive before data is loaded or that point past the end of the list.
		if (mDatas != null && mDatas.size() > position) {
			ResourceInstInfo item = mDatas.get(position);
			// The launching intent is reused, so the caller's own extras come back too;
			// extra_data1 changes from a title string to the int marker.
			Intent in = getIntent();
			in.putExtra("extra_data1", RESOURCE_SUCCESS);
			in.putExtra("extra_data2", item.resInstId);
			in.putExtra("extra_data3", item.resInstName);
			setResult(RESULT_OK, in);
			finish();
		}

	}

	class ResourceAdapter extends CommonAdapter<ResourceInstInfo> {

		public ResourceAdapter(Context context, List<ResourceInstInfo> data, int itemLayoutId) {
			super(context, data, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder h, ResourceInstInfo item, int position) {
			ImageView iv = (ImageView) h.getView(R.id.img);
			// The picture path from the server is relative and is appended to
			// FusionConfig.IMAGE_URL.
			ImageLoaderUtil.load(getContext(), iv, FusionConfig.IMAGE_URL + item.picPath, R.drawable.service_icon_default);
			h.setText(R.id.name, item.resInstName);
			h.setText(R.id.desc, item.resDesc);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		dismissLoadingDialog();
		// A result code of 0 means success; any other code shows the server's description instead.
		if (response.getResultCode() == 0) {
			if (request.getActionId() == ApplyRequestSetting.RESINS_LIST
					&& response.getResultData() != null) {
				mDatas = (ArrayList<ResourceInstInfo>) response.getResultData();
				mListView.setAdapter(new ResourceAdapter(ResourceListActivity.this, mDatas, R.layout.apply_resource_item));
			}
		} else {
			show(response.getResultDesc());
		}
		// The empty view is attached only after the first response, whether it succeeded or
		// failed, so it does not show while loading.
		if (mListView.getEmptyView() == null) {
			mListView.setEmptyView(findViewById(R.id.list_empty));
		}
	}
}
