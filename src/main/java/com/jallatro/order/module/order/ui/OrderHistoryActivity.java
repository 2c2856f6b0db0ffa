/*
 * Shows a paged list of handled work orders that can be filtered by type, date range, status,
 * community and a house or phone search. Every filter is kept in a view tag or a field. A change
 * to any filter resets the page to 1 and calls getRequestList, which builds a JSON body from all
 * filters. Responses return through onProcessSuccessResult or onProcessFailResult and are told
 * apart by action id. The order list appends each page to mAllOrderData, which the adapter shares,
 * while the option lists fill the popup data. initDatas reads views that initViews finds, so it
 * needs those views to be looked up first.
 */
package com.jallatro.order.module.order.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.WindowDispaly;
import com.framework.router.facade.annotation.Route;
import com.framework.view.refresh.PullToRefreshBase;
import com.framework.view.refresh.PullToRefreshNestedScrollView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.common.model.TypeInfo;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.module.owner.action.UserRequestSetting;
import com.jallatro.base.module.owner.logic.UserProcessor;
import com.jallatro.base.module.owner.model.CommunityInfo;
import com.jallatro.base.utils.NavigateUtil;
import com.jallatro.base.view.popup.ChooseRangeDatePopupWindow;
import com.jallatro.order.R;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.adapter.OrderAdapter;
import com.jallatro.order.module.order.logic.OrderProcessorV2;
import com.jallatro.order.module.order.model.OrderInfoV2;
import com.jallatro.order.module.order.util.OrderOperUtil;
import com.jallatro.order.module.order.view.window.OrderSearchPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click listener for the filter bar and the back button, and as the item listener for
 * the order list.
 */
@Route(path = "/order/order/activity/order_history",name = "工单历史")
public class OrderHistoryActivity extends BaseActivity implements
		View.OnClickListener,BaseQuickAdapter.OnItemClickListener {
	/**
	 * Request code handed to the detail screen; when that screen returns RESULT_OK with it,
	 * onActivityResult reloads from page 1.
	 */
	private static final int ORDER_NEED_REFRESH = 2457;
	private TextView mType;
	private TextView mDate;
	private TextView mStatus;
	private TextView mCommunity;
	private LinearLayout mSubSearchLL;
	private TextView mSubSearchTv;
	private RecyclerView mListView;
	private PullToRefreshNestedScrollView mPullToRefreshListView;
	private BaseQuickAdapter mOrderAdapter;
	/**
	 * Holds every loaded page. It is cleared whenever page 1 is requested, and the adapter is
	 * built on this same list, so changes show after notifyDataSetChanged.
	 */
	protected ArrayList<OrderInfoV2> mAllOrderData;
	/**
	 * These three option lists are null until their responses arrive, and tapping the matching
	 * filter does nothing while a list is null.
	 */
	private ArrayList<TypeInfo> mTypeData;
	private ArrayList<TypeInfo> mStatusData;
	private ArrayList<TypeInfo> mCommunityData;
	private OrderSearchPopupWindow mCommunityPopupWindow;
	private OrderSearchPopupWindow mTypePopupWindow;
	private ChooseRangeDatePopupWindow mChooseRangeDatePopupWindow;
	private OrderSearchPopupWindow mStatusPopupWindow;
	
	/**
	 * Date bounds from the range picker; they are sent as empty strings when no range has been
	 * chosen.
	 */
	private String createDateMin = "";
	private String createDateMax = "";
	/**
	 * onActivityResult sets at most one of these two to a non-empty value, and getRequestList
	 * sends contactTel only when mHouseId is empty.
	 */
	private String mContactTel = "";
	private String mHouseId = "";
	/**
	 * Last search text, passed back to the search screen so it can show it again.
	 */
	private String mLastSearchStr;
	/**
	 * Page numbers start at 1 and each request asks for 15 rows; pull-up increments the page and a
	 * failed request steps it back.
	 */
	private int mCurrentPageNo = 1, mCurrentPageLength = 15;
	@Override
	protected int bindLayoutId() {
		return R.layout.order_history_activity;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		findViewById(R.id.timeout_tv).setVisibility(View.GONE);
		mType=(TextView)findViewById(R.id.type);
		mDate=(TextView)findViewById(R.id.date);
		mStatus=(TextView)findViewById(R.id.status);
		mCommunity = (TextView) findViewById(R.id.community);
		mSubSearchLL = (LinearLayout) findViewById(R.id.sub_search_ll);
		mSubSearchTv = (TextView) findViewById(R.id.sub_search_tv);
		mPullToRefreshListView = (PullToRefreshNestedScrollView) findViewById(R.id.refresh_sc);
		// Load-more starts enabled and is switched off once a page comes back shorter than
		// mCurrentPageLength.
		mPullToRefreshListView.setPullLoadEnabled(true);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		NestedScrollView scrollView = mPullToRefreshListView.getRefreshableView();
		// The list layout is inflated without a parent and placed inside the refreshable
		// NestedScrollView, so the outer scroll view scrolls it and the RecyclerView's own nested
		// scrolling is turned off.
		View childView = LayoutInflater.from(this).inflate(R.layout.order_history_content,null);
		mListView = (RecyclerView) childView.findViewById(R.id.rv);
		mListView.setNestedScrollingEnabled(false);
		mListView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.addView(childView);
		createLoadingDialog(true, R.string.searching);
	}
	

	@Override
	protected void initEvents() {
		findViewById(R.id.LButton).setOnClickListener(this);
		mSubSearchLL.setOnClickListener(this);
		mType.setOnClickListener(this);
		mDate.setOnClickListener(this);
		mStatus.setOnClickListener(this);
		mCommunity.setOnClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<NestedScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<NestedScrollView> refreshView) {
				// Pull-down restarts at page 1, which makes getRequestList clear the current rows.
				mCurrentPageNo = 1;
				getRequestList();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<NestedScrollView> refreshView) {
				// The page is raised before the request; the success and failure handlers lower it
				// again if the request does not succeed.
				mCurrentPageNo++;
				getRequestList();
			}
		});
	}

	@Override
	protected void initDatas() {
		// The title comes from the launching intent; without extras the layout's default title
		// stays.
		if(getIntent().getExtras()!=null){
			String name=getIntent().getExtras().getString("extra_menu_name");
			((TextView)findViewById(R.id.title)).setText(name);
		}
		// An empty tag means no filter. The community tag starts as the user's job community, so
		// the first query is scoped to that community.
		mType.setTag("");
		mStatus.setTag("");
		mCommunity.setTag(UserInfoPreferences.getInstance().getJobCommunityId());
		mAllOrderData = new ArrayList<>();
		showLoadingDialog();
		// The four requests go out one after another without waiting, so their responses may
		// arrive in any order.
		requestTypeData(UserInfoPreferences.getInstance().getJobCommunityId());
		requestStatusData();
		requestCommunityData();
		getRequestList();
	}

	/**获取分类列表*/
	private void requestTypeData(String communityId) {
		// Drops the old type list and selection so that types from the previous community are not
		// offered while the new list loads.
		mTypeData = null;
		mType.setTag("");
		if (mTypePopupWindow != null) {
			mTypePopupWindow.updateData(mTypeData);
		}
		HashMap<String,String> requestData = new HashMap<>();
		requestData.put("organId", communityId);

		// The body is a single-key JSON object holding organId.
		processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_ORDER_TYPE_LIST,new JSONObject(requestData).toString());
	}

	/**获取状态列表*/
	private void requestStatusData() {
		// The status list request sends no parameters.
		processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_HANDLE_ORDER_STATUS_LIST,null);
	}

	/**查询社区信息*/
	private void requestCommunityData() {
		// Communities come from local storage through processLocalAction, and the result arrives
		// in the same success callback under GET_AUTH_COMMUNITY_DB.
		processLocalAction(UserProcessor.getInstance(), UserRequestSetting.GET_AUTH_COMMUNITY_DB,null);
	}

	/**查询已办工单*/
	private void getRequestList() {
		showLoadingDialog();
		// Page 1 means a new query. The list is emptied and the adapter notified right away, so
		// stale rows disappear while the request runs.
		if (mCurrentPageNo == 1) {
			mAllOrderData.clear();
			if (mOrderAdapter != null) {
				mOrderAdapter.notifyDataSetChanged();
			}
		}

		HashMap<String,String> requestData = new HashMap<>();
		requestData.put("beginDate", createDateMin);
		requestData.put("endDate", createDateMax);
		// The type tag is either a comma-joined string of template ids from the popup or a
		// TypeInfo. For a TypeInfo, its checked children become busiTypeId; for example, children
		// A and C checked with B unchecked give "A,C," and then "A,C".
		if (mType.getTag() instanceof String) {
			requestData.put("templateId", (String)mType.getTag());
		} else if (mType.getTag() != null) {
			TypeInfo info = (TypeInfo) mType.getTag();
			requestData.put("templateId", info.value);
			StringBuilder busiTypeId = new StringBuilder();
			for (int i = 0; i < info.childTypes.size(); i++) {
				if (info.childTypes.get(i).isChecked) {
					busiTypeId.append(info.childTypes.get(i).value).append(",");
				}
			}
			requestData.put("busiTypeId", busiTypeId.toString().substring(0,busiTypeId.length() - 1));
		}
		// mStatus holds the joined status values, which are sent as resultCode.
		requestData.put("resultCode", (String)mStatus.getTag());
		requestData.put("organId", (String)mCommunity.getTag());
		// A house id takes precedence over a phone number: when mHouseId is set, contactTel is
		// sent empty.
		requestData.put("contactTel", TextUtils.isEmpty(mHouseId) ? mContactTel : "");
		requestData.put("houseId",TextUtils.isEmpty(mHouseId) ? "" : mHouseId);
		requestData.put("userId", UserInfoPreferences.getInstance().getUserId());
		// Paging values are sent as strings, for example "3" and "15" for the third page.
		requestData.put("pageNo", Integer.toString(mCurrentPageNo));
		requestData.put("pageLength", Integer.toString(mCurrentPageLength));
		processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_HANDLE_ORDER_LIST,new JSONObject(requestData).toString());
	}

	/**
	 * The first call creates the adapter on the shared list and binds it. Later calls only notify,
	 * because pages are added to that same list in place.
	 */
	private void setAdapter() {
		if (mOrderAdapter == null) {
			mOrderAdapter = new OrderAdapter(mAllOrderData);
			mOrderAdapter.setOnItemClickListener(this);
            mOrderAdapter.bindToRecyclerView(mListView);
		} else {
			mOrderAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.LButton) {
			finish();
		} else if (i == R.id.type) {
			if (mTypeData != null) {
				if (mTypePopupWindow == null) {
					// Each popup is built on first tap and reused afterwards. Its submit listener
					// joins the chosen values, for example "1", "2" and "3" become "1,2,3", and an
					// empty selection gives "".
					mTypePopupWindow = new OrderSearchPopupWindow(this, mTypeData, "类型", false);
					mTypePopupWindow.setOnSubmitClickListener(new OrderSearchPopupWindow.onSubmitClickListener() {
						@Override
						public void onClick(ArrayList<TypeInfo> infos) {
							showLoadingDialog();
							mCurrentPageNo = 1;
							StringBuilder sb = new StringBuilder();
							for (int i = 0; i < infos.size(); i++) {
								if (i == infos.size() - 1) {
									sb.append(infos.get(i).value);
								} else {
									sb.append(infos.get(i).value + ",");
								}
							}
							mType.setTag(sb.toString());
							getRequestList();
						}
					});
				}
				mTypePopupWindow.showWindow();
			}
		} else if (i == R.id.status) {
			if (mStatusData != null) {
				if (mStatusPopupWindow == null) {
					mStatusPopupWindow = new OrderSearchPopupWindow(this, mStatusData, "状态", true);
					mStatusPopupWindow.setOnSubmitClickListener(new OrderSearchPopupWindow.onSubmitClickListener() {
						@Override
						public void onClick(ArrayList<TypeInfo> infos) {
							showLoadingDialog();
							mCurrentPageNo = 1;
							StringBuilder sb = new StringBuilder();
							for (int i = 0; i < infos.size(); i++) {
								if (i == infos.size() - 1) {
									sb.append(infos.get(i).value);
								} else {
									sb.append(infos.get(i).value + ",");
								}
							}
							mStatus.setTag(sb.toString());
							getRequestList();
						}
					});
				}
				mStatusPopupWindow.showWindow();
			}
		} else if (i == R.id.date) {
			// The date picker needs no loaded data, so it opens on every tap.
			if (mChooseRangeDatePopupWindow == null) {
				mChooseRangeDatePopupWindow = new ChooseRangeDatePopupWindow(
						this);
				mChooseRangeDatePopupWindow.setOnSubmitClickListener(new ChooseRangeDatePopupWindow.onSubmitClickListener() {
					@Override
					public void onClick(String startDate, String endDate) {
						showLoadingDialog();
						mCurrentPageNo = 1;
						createDateMin = startDate;
						createDateMax = endDate;
						getRequestList();
					}
				});
			}
			mChooseRangeDatePopupWindow.showWindow();
		} else if (i == R.id.community) {
			if (mCommunityData != null) {
				if (mCommunityPopupWindow == null) {
					mCommunityPopupWindow = new OrderSearchPopupWindow(this, mCommunityData, "项目", false);
					mCommunityPopupWindow.setOnSubmitClickListener(new OrderSearchPopupWindow.onSubmitClickListener() {
						@Override
						public void onClick(ArrayList<TypeInfo> infos) {
							// Picking a community clears the type, status, date and house or phone
							// filters and resets the existing popups, so their shown selections
							// match the cleared state.
							showLoadingDialog();
							mType.setTag("");
							mStatus.setTag("");
							createDateMin = "";
							createDateMax = "";
							mHouseId = "";
							mContactTel = "";
							mSubSearchLL.setGravity(Gravity.CENTER);
							mSubSearchTv.setText(null);
							mCurrentPageNo = 1;
							if (mChooseRangeDatePopupWindow != null) {
								mChooseRangeDatePopupWindow.reset();
							}
							if (mTypePopupWindow != null) {
								mTypePopupWindow.reset();
							}
							if (mStatusPopupWindow != null) {
								mStatusPopupWindow.reset();
							}

							StringBuilder sb = new StringBuilder();
							for (int i = 0; i < infos.size(); i++) {
								if (i == infos.size() - 1) {
									sb.append(infos.get(i).value);
								} else {
									sb.append(infos.get(i).value + ",");
								}
							}
							// The type list is reloaded only when the joined community id differs
							// from the current tag. The comparison must happen before the tag is
							// overwritten on the next line.
							if (!sb.toString().equals(mCommunity.getTag())) {
								requestTypeData(sb.toString());
							}
							mCommunity.setTag(sb.toString());
							getRequestList();
						}
					});
				}
				mCommunityPopupWindow.showWindow();
			}
		}else if (i == R.id.sub_search_ll) {
			// Search opens only when a community is selected, because the search screen receives
			// its organId.
			String organId = (String) mCommunity.getTag();
			if (!TextUtils.isEmpty(organId)) {
				Intent in = new Intent(this, SearchHouseForOrderActivity.class);
				in.putExtra("extra_data1", organId);
				in.putExtra("extra_data2", mLastSearchStr);
				in.putExtra("extra_data3", mHouseId);
				// The extras pass the community, the last search text and the current house id.
				startActivityForResult(in, SearchHouseForOrderActivity.SEARCH_HOUSE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result bundles come in three forms. extra_data1 is a phone search. extra_data2 is a
		// house id, with extra_data3 as the display text and extra_data4 as the search text. A
		// bundle with neither clears the search.
		if (SearchHouseForOrderActivity.SEARCH_HOUSE == requestCode && RESULT_OK == resultCode) {
			Bundle bundle = data.getExtras();
			if (bundle == null) {
				return;
			}
			String searchContent = null;
			if (bundle.containsKey("extra_data1")) {
				mContactTel = bundle.getString("extra_data1");
				mHouseId = "";
				searchContent = mContactTel;
				mLastSearchStr = mContactTel;
			} else if (bundle.containsKey("extra_data2")) {
				mContactTel = "";
				mHouseId = bundle.getString("extra_data2");
				searchContent = bundle.getString("extra_data3");
				mLastSearchStr = bundle.getString("extra_data4");
			} else {
				mContactTel = "";
				mHouseId = "";
				mLastSearchStr = "";
			}
			// Search text is shown left-aligned, while empty text is centered.
			if (TextUtils.isEmpty(searchContent)) {
				mSubSearchLL.setGravity(Gravity.CENTER);
			} else {
				mSubSearchLL.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			}
			mSubSearchTv.setText(searchContent);
			showLoadingDialog();
			mCurrentPageNo = 1;
			getRequestList();
		}
		// A detail screen returning RESULT_OK reloads the list from the first page.
		if (ORDER_NEED_REFRESH == requestCode && RESULT_OK == resultCode) {
			showLoadingDialog();
			mCurrentPageNo = 1;
			getRequestList();
		}
	}

	/**打开工单详情*/
	@Override
	public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
		// The bounds check ignores positions beyond the current list.
		if (mAllOrderData != null && i < mAllOrderData.size()) {
			OrderInfoV2 item = mAllOrderData.get(i);
			if (NavigateUtil.isSupportOrderType(item.categoryId)) {
				// The values 1 and 2 are passed on unchanged, and the detail screen reports back
				// under ORDER_NEED_REFRESH.
				OrderOperUtil.jumpIntoOrderInfoActivity(this, item, 1, 2,ORDER_NEED_REFRESH);
			} else {
				show(R.string.order_detail_cannot_support);
			}
		}
	}

	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		// The loading dialog is dismissed for every successful response, including the option-list
		// responses.
		dismissLoadingDialog();
		if (request.getActionId() == OrderRequestSetting.QUERY_HANDLE_ORDER_LIST) {
			// Both completion calls are made so that whichever gesture started the request is
			// ended.
			mPullToRefreshListView.onPullUpRefreshComplete();
			mPullToRefreshListView.onPullDownRefreshComplete();
			if (response.getResultCode() == 0) {
				if (response.getResultData() != null) {
					ArrayList<OrderInfoV2> netData = (ArrayList<OrderInfoV2>) response.getResultData();
					// An empty or missing page switches off load-more.
					if (netData != null && netData.size() > 0) {
						mAllOrderData.addAll(netData);
						setAdapter();
						// a full page means more data may follow
						mPullToRefreshListView.setPullLoadEnabled(netData.size() >= mCurrentPageLength);
					} else {
						mPullToRefreshListView.setPullLoadEnabled(false);
					}
				} else {
					mPullToRefreshListView.setPullLoadEnabled(false);
				}
			} else {
				// This undoes the pull-up increment so a retry asks for the same page again.
				if (mCurrentPageNo > 1) {
					mCurrentPageNo--;
				}
				show(response.getResultDesc());
			}
			// Has an effect only once the adapter exists, meaning at least one non-empty page has
			// loaded.
			setEmptyView();
		} else if(request.getActionId() == OrderRequestSetting.QUERY_HANDLE_ORDER_STATUS_LIST){
			if (response.getResultCode() == 0) {
				if (response.getResultData() != null) {
					mStatusData = (ArrayList<TypeInfo>) response.getResultData();
				}
			} else {
				show(response.getResultDesc());
			}
		} else if (request.getActionId() == OrderRequestSetting.QUERY_ORDER_TYPE_LIST) {
			if (response.getResultCode() == 0) {
				if (response.getResultData() != null) {
					mTypeData = (ArrayList<TypeInfo>) response.getResultData();
				} else {
					mTypeData = null;
				}
				if (mTypePopupWindow != null) {
					mTypePopupWindow.updateData(mTypeData);
				}
			} else {
				show(response.getResultDesc());
			}
		} else if (request.getActionId() == UserRequestSetting.GET_AUTH_COMMUNITY_DB) {
			if (response.getResultCode() == 0) {
				if (response.getResultData() != null) {
					// Each CommunityInfo becomes a TypeInfo of name and organId that keeps its
					// selected flag; the source list is cleared after copying.
					List<CommunityInfo> tmp = (ArrayList<CommunityInfo>) response.getResultData();
					mCommunityData = new ArrayList<>();
					TypeInfo typeInfo;
					for (CommunityInfo item : tmp) {
						typeInfo = new TypeInfo(item.name, item.organId);
						typeInfo.isChecked = item.hasSelected;
						mCommunityData.add(typeInfo);
					}
					tmp.clear();
				}
			} else {
				show(response.getResultDesc());
			}
		}
	}

	@Override
	public void onProcessFailResult(IRequest request, IResponse response) {
		super.onProcessFailResult(request, response);
        // Failure handling for the order list mirrors the error branch of the success handler:
        // roll back the page, then end both refresh gestures.
        if (request.getActionId() == OrderRequestSetting.QUERY_HANDLE_ORDER_LIST) {
            if (mCurrentPageNo > 1) {
                mCurrentPageNo--;
            }
            setEmptyView();
            mPullToRefreshListView.onPullUpRefreshComplete();
            mPullToRefreshListView.onPullDownRefreshComplete();
        }
	}

	private void setEmptyView() {
		// The empty view is created only once, on the first call after the adapter exists.
		if (mOrderAdapter != null && mOrderAdapter.getEmptyView() == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.common_empty, null);
			FrameLayout.LayoutParams listEmptyParams = (FrameLayout.LayoutParams) view.getLayoutParams();
			if (listEmptyParams == null) {
				listEmptyParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
			}
			// The empty view's height is three quarters of the screen height; for example, 1920
			// gives 1440.
			listEmptyParams.height = WindowDispaly.getHeight() * 3 / 4;
			view.setLayoutParams(listEmptyParams);
			mOrderAdapter.setEmptyView(view);
		}
	}
}
