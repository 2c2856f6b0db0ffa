/*
 * Shows a paged, pull-to-refresh list of orders for one order source, with source and template
 * code taken from the arguments set by newInstance. Pulling down resets the page to 1, while
 * pulling up asks for the current mPageNo. requestData builds the parameters from the two screen
 * conditions or the template code and picks the endpoint and actionType by source. The success
 * callback replaces or extends mHistoryOrderData and advances the page. Red-dot flags on orders
 * are summed up and passed with a tab index to AddRedPointInterface. Opened detail screens can
 * return an order, which is then removed before the list reloads.
 */
package com.jallatro.order.module.apply.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.NetworkUtils;
import com.framework.view.refresh.PullToRefreshBase;
import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.base.BaseFragment;
import com.jallatro.base.thridparty.notice.reddot.NotiyUiInfo;
import com.jallatro.base.thridparty.notice.reddot.RedDotManager;
import com.jallatro.base.thridparty.notice.reddot.RedDotObserver;
import com.jallatro.order.R;
import com.jallatro.order.module.apply.action.ApplyRequestSetting;
import com.jallatro.order.module.apply.logic.ApplyProcessor;
import com.jallatro.order.module.apply.model.OrderInfo;
import com.jallatro.order.module.apply.model.ScreenCondition;
import com.jallatro.order.module.apply.ui.ApplyMeetingDetailActivity;
import com.jallatro.order.module.apply.ui.OaApplyDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApplyHistoryFragment extends BaseFragment implements AdapterView.OnItemClickListener, RedDotObserver {

	PullToRefreshListView mPullToRefreshListView;
	ListView mListView;
	OrderAdapter mOrderAdapter;
	ArrayList<OrderInfo> mHistoryOrderData;
	/**
	 * Next page to request; it starts at 1 and is advanced only after a page returns at least one
	 * order.
	 */
	int mPageNo = 1;

	/**
	 * Default to byTime and byTemplate with id "0" in initDatas and are replaced by
	 * refreshData(ScreenCondition, ScreenCondition); each code is sent as a request key.
	 */
	ScreenCondition mCondition1, mCondition2;

	/**
	 * When non-empty it is sent as templateCode instead of the second condition.
	 */
	String mTemplateCode = null;

	/**
	 * 3 and 4 query ORDER_CREATE_LIST with actionType 1 and 2, while 5 and 6 query
	 * ORDER_RECEIVE_LIST with 1 and 2; any other value sends no request.
	 */
	int mOrderSource = 3;

	private AddRedPointInterface pointInterface;
	/**
	 * Tab index echoed back to pointInterface so the parent knows which tab to mark.
	 */
	private int addIndex;

	public interface AddRedPointInterface {
		void isAddRedPoint(boolean iaAddRedPoint, int addIndex);
	}

	public ApplyHistoryFragment() {
	}

	/**
	 * Arguments are read in initViews, so the fragment must be created through this method or
	 * getArguments() there returns null.
	 */
	public static ApplyHistoryFragment newInstance(int orderSource, String templateCode) {
		ApplyHistoryFragment fragment = new ApplyHistoryFragment();
		Bundle data = new Bundle();
		data.putInt("extra_data1", orderSource);
		data.putString("extra_data2", templateCode);
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	protected int bindLayoutId() {
		return R.layout.common_refresh_list;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setPullLoadEnabled(true);
		mListView = mPullToRefreshListView.getRefreshableView();

		mListView.setBackgroundResource(R.color.common_bg);
		mListView.setDivider(getResources().getDrawable(R.color.common_line2));
		mListView.setDividerHeight(1);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setSelector(R.drawable.listview_selector);
		mListView.setCacheColorHint(getResources().getColor(R.color.transparent));

		mOrderSource = getArguments().getInt("extra_data1");
		mTemplateCode = getArguments().getString("extra_data2");
	}

	@Override
	protected void initEvents() {
		mListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting to 1 makes onProcessSuccessResult clear the old list before adding the
				// new page.
				mPageNo = 1;
				requestData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Uses mPageNo as left by the last response, which already points past the last
				// non-empty page.
				requestData();
			}
		});
		// Registered here and removed in onDestroy, so onUpdate can trigger refreshes while the
		// fragment exists.
		RedDotManager.addObserver(this);
	}

	@Override
	protected void initDatas() {
		mCondition1 = new ScreenCondition();
		mCondition1.code = "byTime";
		mCondition1.id = "0";

		mCondition2 = new ScreenCondition();
		mCondition2.code = "byTemplate";
		mCondition2.id = "0";

		mHistoryOrderData = new ArrayList<OrderInfo>();
		mOrderAdapter = new OrderAdapter(getActivity(), mHistoryOrderData, R.layout.apply_order_item);
		mListView.setAdapter(mOrderAdapter);

		mPullToRefreshListView.doPullRefreshing(true, 50);
	}

	@Override
	protected void visibleToRefreshData() {

	}

	@Override
	public void onStop() {
		super.onStop();
		// Ends any running refresh animation; the null check covers a stop before initViews ran.
		if (mPullToRefreshListView != null) {
			mPullToRefreshListView.onPullUpRefreshComplete();
			mPullToRefreshListView.onPullDownRefreshComplete();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		RedDotManager.removeObserver(this);
	}

	public void refreshData() {
		// Without a connection the refresh is skipped and the list keeps its current data.
		if (mPullToRefreshListView != null && NetworkUtils.isAvailableInternet()) {
			mPullToRefreshListView.doPullRefreshing(true, 50);
		}
	}

	public void refreshData(ScreenCondition screenCondition,
			ScreenCondition screenCondition2) {
		mCondition1 = screenCondition;
		mCondition2 = screenCondition2;
		// An empty template code makes requestData send the second condition from now on;
		// TextUtils.isEmpty treats "" like null.
		mTemplateCode="";// 清空key值


		refreshData();
	}

	public void setAddRedPointInterface(AddRedPointInterface pointInterface, int addIndex) {
		this.pointInterface = pointInterface;
		this.addIndex = addIndex;
	}

	private void notifyRedPoint() {

		// True if at least one loaded order is flagged; the result is reported even when false so
		// the parent can remove the tab mark.
		boolean isAddRedPoint = false;
		for (OrderInfo orderInfo : mHistoryOrderData) {
			if (orderInfo.isAddRedPoint) {
				isAddRedPoint = true;
				break;
			}
		}

		if (pointInterface != null) {
			pointInterface.isAddRedPoint(isAddRedPoint, addIndex);
		}
	}

	private void requestData() {
		HashMap<String, String> requestData = new HashMap<String, String>();
		// templateId and pageLimit are always sent as empty strings.
		requestData.put("templateId", "");
		requestData.put("pageLimit", "");
		requestData.put(mCondition1.code, mCondition1.id);
		// without a template code the second screen condition is used
		if (TextUtils.isEmpty(mTemplateCode)) {
			requestData.put(mCondition2.code, mCondition2.id);
		} else {
			requestData.put("templateCode", mTemplateCode);
		}

		// Example: source 4, no template code and page 2 send byTime=0, byTemplate=0, pageNo=2 and
		// actionType=2 to ORDER_CREATE_LIST.
		requestData.put("pageNo", Integer.toString(mPageNo));

		if (mOrderSource == 3) {
			requestData.put("actionType", "1");
			this.processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.ORDER_CREATE_LIST, requestData);
		} else if (mOrderSource == 4) {
			requestData.put("actionType", "2");
			this.processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.ORDER_CREATE_LIST, requestData);
		} else if (mOrderSource == 5) {
			requestData.put("actionType", "1");
			this.processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.ORDER_RECEIVE_LIST, requestData);
		} else if (mOrderSource == 6) {
			requestData.put("actionType", "2");
			this.processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.ORDER_RECEIVE_LIST, requestData);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mHistoryOrderData == null) {
			return;
		}

		// The position is used directly as a list index, so only positions inside the data are
		// handled.
		if (mHistoryOrderData.size() > position) {
			OrderInfo orderInfo = mHistoryOrderData.get(position);
			// Orders with template code wh_meeting_appoint open the meeting detail screen and all
			// others the general one; both receive the order and the source and report back under
			// REQUEST_CODE.
			if (TextUtils.equals("wh_meeting_appoint", orderInfo.templateCode)) {
				Intent in = new Intent(getActivity(), ApplyMeetingDetailActivity.class);
				in.putExtra("extra_data1", orderInfo);
				in.putExtra("extra_data2", mOrderSource);
				startActivityForResult(in, REQUEST_CODE);
			} else {
				Intent in = new Intent(getActivity(), OaApplyDetailActivity.class);
				in.putExtra("extra_data1", orderInfo);
				in.putExtra("extra_data2", mOrderSource);
				startActivityForResult(in, REQUEST_CODE);
			}
			// Clears the order's flag locally once opened, then redraws and re-reports so the tab
			// mark can go away.
			if (orderInfo.isAddRedPoint) {
				orderInfo.isAddRedPoint = !orderInfo.isAddRedPoint;
				switch (mOrderSource) {
					default:
						mOrderAdapter.notifyDataSetChanged();
						notifyRedPoint();
						break;
				}
			}

		}
	}

	public final static int REQUEST_CODE = 1000;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results for REQUEST_CODE count, and the returned extras must carry the OrderInfo
		// under extra_data1.
		if (REQUEST_CODE == requestCode && resultCode == Activity.RESULT_OK) {
			if (data == null || data.getExtras() == null) {
				return;
			}
			OrderInfo info = (OrderInfo) data.getExtras().getSerializable("extra_data1");
			// The loop stops after the first match because removing from the list while still
			// iterating it would throw ConcurrentModificationException.
			for (OrderInfo item : mHistoryOrderData) {
				if (item.orderId == info.orderId) {
					mHistoryOrderData.remove(item);
					break;
				}
			}
			mOrderAdapter.notifyDataSetChanged();
			mPullToRefreshListView.doPullRefreshing(true, 150);
		}
	}

	public void refreshRedPointData() {
		// With no orders loaded it returns without redrawing or reporting.
		if (mHistoryOrderData == null || mHistoryOrderData.size() == 0) {
			return;
		}
		switch (mOrderSource) {
			default:
				mOrderAdapter.notifyDataSetChanged();
				notifyRedPoint();
				break;
		}
	}

	class OrderAdapter extends CommonAdapter<OrderInfo> {
		public OrderAdapter(Context context, List<OrderInfo> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, OrderInfo item, int position) {
			helper.setText(R.id.serviceName, item.templateName);
			helper.setText(R.id.orderTime, item.createDate);
			helper.setText(R.id.desc, item.statusName);
			helper.getView(R.id.red_dotImage).setVisibility(item.isAddRedPoint ? View.VISIBLE : View.GONE);
			helper.setText(R.id.userName, item.userName);
		}
	}

	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		// The empty view is attached only on the first response, so it does not appear before any
		// data has loaded.
		if (mListView.getEmptyView() == null) {
			mListView.setEmptyView(findViewById(R.id.normal_empty));
		}

		// Page 1 means the response answers a pull-down; for example after pages 1 and 2 loaded
		// (mPageNo 3), a pull-down sets 1, this clears the list, appends the new page and leaves
		// mPageNo at 2.
		if (mPageNo == 1) {
			mHistoryOrderData.clear();
			mPullToRefreshListView.onPullDownRefreshComplete();
		} else {
			mPullToRefreshListView.onPullUpRefreshComplete();
		}
		if (response.getResultCode() == 0 && response.getResultData() != null) {
			ArrayList<OrderInfo> tmp = (ArrayList<OrderInfo>) response.getResultData();
			// An empty page leaves mPageNo unchanged, so the next pull-up asks for the same page
			// again.
			if (tmp != null && tmp.size() > 0) {
				mPageNo++;
				mHistoryOrderData.addAll(tmp);
				refreshRedPointData();
			}
		}
		// Runs even for a non-zero result code so a cleared page-1 list is still redrawn.
		mOrderAdapter.notifyDataSetChanged();
		notifyRedPoint();
	}

	@Override
	public void onProcessFailResult(IRequest request, IResponse response) {
		super.onProcessFailResult(request, response);
		mListView.setEmptyView(findViewById(R.id.normal_empty));
		// Stops whichever indicator matches the page that was being loaded.
		if (mPageNo == 1) {
			mPullToRefreshListView.onPullDownRefreshComplete();
		} else {
			mPullToRefreshListView.onPullUpRefreshComplete();
		}
	}

	@Override
	public void onUpdate(NotiyUiInfo info) {
		// Only these two notification service types trigger a reload.
		if ("1130207".equals(info.serviceType) || "1130318".equals(info.serviceType)) {
			refreshData();
		}
	}
}
