/*
 * Shows a searchable, paged list of work orders for one organization and narrows it with type,
 * date range, status, extra flags, area, and house or phone filters. Every filter change stores
 * its value in a field, sets mPageNo to 1 and calls getRequestList, which sends all current filter
 * fields in one query. Replies for the order list, the status list and the type list all arrive in
 * onProcessSuccessResult and are told apart by action id. Order rows collect in mAllOrderData, the
 * same list the adapter shows, so page 1 clears it and later pages append to it.
 */
package com.jallatro.order.module.order.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.popup.listener.OnDismissListener;
import com.framework.router.facade.annotation.Route;
import com.framework.view.refresh.PullToRefreshBase;
import com.framework.view.refresh.PullToRefreshRecyclerView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.common.model.TypeInfo;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.utils.NavigateUtil;
import com.jallatro.base.view.popup.ChooseRangeDatePopupWindow;
import com.jallatro.order.R;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.adapter.OrderAdapter;
import com.jallatro.order.module.order.logic.OrderProcessorV2;
import com.jallatro.order.module.order.model.OrderInfoV2;
import com.jallatro.order.module.order.util.OrderOperUtil;
import com.jallatro.order.module.order.view.window.MoreFilterConditionWindow;
import com.jallatro.order.module.order.view.window.OrderSearchPopupWindow;
import com.jallatro.order.module.order.view.window.OrderSelectOrganWindow;
import com.jallatro.order.module.order.view.window.OrderServiceTypeWindow;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@Route(path = "/order/order/activity/order_search", name = "工单查询")
public class OrderSearchActivity extends BaseActivity implements View.OnClickListener, OrderSelectOrganWindow.OnOrganAreaSelectListener, OrderServiceTypeWindow.OnServiceTypeSelectListener, BaseQuickAdapter.OnItemClickListener{

	/**
	 * Request code passed to startActivityForResult when opening the house search, and checked
	 * again in onActivityResult.
	 */
	private static final int CODE_HOME_PAGE_SEARCH = 34626;
	/**
	 * Intent extra keys read in initDatas to preset the house filter and the organization before
	 * the first query.
	 */
	public static final String HOUSE_ID_KEY = "house_id";
	public static final String HOUSE_NAME_KEY = "house_name";

	public static final String ORGAN_ID_KEY = "organ_id";
	public static final String ORGAN_NAME_KEY = "organ_name";

	private TextView mTitleTv, mSubTitleTv,mSubSearchTv;
	private ImageView mArrowIv;
	private LinearLayout mSubSearchLL;
	private PullToRefreshRecyclerView mPullToRefreshListView;
	private RecyclerView mListView;
	private TextView mTypeTv;
	private TextView mDateTv;
	private TextView mStatusTv;
	private TextView mMoreTv;

	private OrderSelectOrganWindow mOrderCommunityWindow;
	private ChooseRangeDatePopupWindow mChooseRangeDatePopupWindow;
	private OrderServiceTypeWindow mTypePopupWindow;
	private OrderSearchPopupWindow mStatusPopupWindow;
	/**
	 * The adapter is built over this same list, so clearing or appending here and then notifying
	 * the adapter is enough to refresh the rows.
	 */
	protected ArrayList<OrderInfoV2> mAllOrderData;
	private BaseQuickAdapter mOrderAdapter;

	private String mOrganIds;
	/**
	 * Filter values sent by getRequestList; templateId and busiTypeId are left out of the query
	 * when empty, while the others are sent even as empty strings.
	 */
	private String mAreaIds = "";
	private String mBeginDate = "";
	private String mEndDate = "";
	private String mTemplateId = "";
	private String mBusiTypeId = "";
	private String mStatus = "";
	private String mContactTel = "";
	private String mHouseId = "";

	/**
	 * organAreaCallBack restores these defaults when the organization changes; the more-filter
	 * window edits only the first three.
	 */
	private String mSupflagType = "0";
	private String mScoreFlag = "-1";
	private String mOtherSystem = "0";
	private String mSupType = "0";

	/**
	 * Page numbers start at 1: pull-down resets to 1, pull-up adds one, and a failed or rejected
	 * list request takes it back by one.
	 */
	private int mPageNo = 1;
	/**
	 * Page size; a page returning fewer rows than this turns off pull-up loading.
	 */
	private int mPageLength = 15;

	/**
	 * Stays null until the type or status reply arrives, and the matching filter button does
	 * nothing while it is null.
	 */
	private ArrayList<TypeInfo> mTypeData;
	private ArrayList<TypeInfo> mStatusData;

	/**
	 * Last search text, passed back to the house search screen so it can show the previous input.
	 */
	private String mLastSearchStr;

	@Override
	protected int bindLayoutId() {
		return R.layout.order_search_new;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mSubTitleTv = (TextView) findViewById(R.id.sub_title_tv);
		mArrowIv = (ImageView)findViewById(R.id.arrow_iv);
		mSubSearchLL = (LinearLayout)findViewById(R.id.sub_search_ll);
		mSubSearchTv = (TextView)findViewById(R.id.sub_search_tv);
		mPullToRefreshListView = (PullToRefreshRecyclerView) findViewById(R.id.refresh_rv);
		// Both pull directions start enabled; pull-up is later switched on or off by the size of
		// each returned page.
		mPullToRefreshListView.setPullLoadEnabled(true);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

		mTypeTv = (TextView) findViewById(R.id.type_tv);
		mDateTv = (TextView) findViewById(R.id.date_tv);
		mStatusTv = (TextView) findViewById(R.id.status_tv);
		mMoreTv = (TextView) findViewById(R.id.more_tv);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.LButton).setOnClickListener(this);
		findViewById(R.id.title_ll).setOnClickListener(this);
		mSubSearchLL.setOnClickListener(this);
		mTypeTv.setOnClickListener(this);
		mDateTv.setOnClickListener(this);
		mStatusTv.setOnClickListener(this);
		mMoreTv.setOnClickListener(this);

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				// With page 1, getRequestList clears the current rows before sending the request.
				mPageNo = 1;
				getRequestList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				// Incremented before the request; the response handlers roll it back if the page
				// fails.
				mPageNo++;
				getRequestList();
			}
		});
	}

	@Override
	protected void initDatas() {


		//默认组织机构为登陆小区
		mOrganIds = UserInfoPreferences.getInstance().getJobCommunityId();
		// The title starts as the login community's name, and an ORGAN_NAME_KEY extra can replace
		// it.
		mTitleTv.setText(UserInfoPreferences.getInstance().getJobCommunityName());
        mSubTitleTv.setVisibility(View.GONE);
		mAllOrderData = new ArrayList<OrderInfoV2>();

		// Extras override the defaults; a house id given here makes later queries send the house
		// instead of the contact phone.
		if(getIntent() != null && getIntent().getExtras() != null){
			Bundle mData = getIntent().getExtras();
			if(mData.containsKey(HOUSE_ID_KEY)){
				//默认房屋id
				mHouseId = mData.getString(HOUSE_ID_KEY);
				updateSearchTv(mData.getString(HOUSE_NAME_KEY));
			}
			if(mData.containsKey(ORGAN_ID_KEY)){
				//默认组织机构
				mOrganIds = mData.getString(ORGAN_ID_KEY);
			}
			if(mData.containsKey(ORGAN_NAME_KEY)){
				//默认组织机构名称
				mTitleTv.setText(mData.getString(ORGAN_NAME_KEY));
			}
		}
		// One loading dialog covers the three startup requests, and every successful reply of any
		// kind dismisses it.
		createLoadingDialog(true, R.string.searching);
		showLoadingDialog();
		// Types are asked for the login community even when an ORGAN_ID_KEY extra changed
		// mOrganIds.
		requestTypeData(UserInfoPreferences.getInstance().getJobCommunityId());
		requestStatusData();
		getRequestList();
	}

	/**
	 * 获取工单服务类型列表
	 */
	private void requestTypeData(String communityId) {

		// Clearing first, and emptying any open type window, keeps the previous organization's
		// types from being shown; the type button is inactive until the reply arrives.
		mTypeData=null;
		if(mTypePopupWindow!=null){
			mTypePopupWindow.updateData(mTypeData);
		}

		HashMap<String, String> mQueryObj = new HashMap<String, String>();
		mQueryObj.put("organId", communityId);
		processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_ORDER_TYPE_LIST,
				new JSONObject(mQueryObj).toString());
	}

	/**
	 * 获取工单状态列表
	 */
	private void requestStatusData() {
		processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_SEARCH_ORDER_STATUS_LIST, null);
	}

	private void getRequestList(){


		// On page 1 the old rows are removed and the adapter notified now, so stale orders vanish
		// before the new page arrives.
		if(1==mPageNo){
			mAllOrderData.clear();
			if(mOrderAdapter!=null){
				mOrderAdapter.notifyDataSetChanged();
			}
		}

		HashMap<String, String> mQueryObj = new HashMap<String, String>();
		mQueryObj.put("beginDate", mBeginDate);
		mQueryObj.put("endDate", mEndDate);

		if(!TextUtils.isEmpty(mTemplateId)){
			mQueryObj.put("templateId", mTemplateId);
		}
		if(!TextUtils.isEmpty(mBusiTypeId)){
			mQueryObj.put("busiTypeId", mBusiTypeId);
		}
		mQueryObj.put("supflagType", mSupflagType);
		mQueryObj.put("scoreFlag", mScoreFlag);
		mQueryObj.put("otherSystem", mOtherSystem);
		mQueryObj.put("supType", mSupType);
		mQueryObj.put("status", mStatus);
		mQueryObj.put("organIds", mOrganIds);
		mQueryObj.put("areaIds", mAreaIds);
		// The house id takes precedence: with mHouseId "h1" and mContactTel "138", the query sends
		// contactTel "" and houseId "h1".
		mQueryObj.put("contactTel", TextUtils.isEmpty(mHouseId)?mContactTel:"");
		mQueryObj.put("houseId", TextUtils.isEmpty(mHouseId)?"":mHouseId);
		mQueryObj.put("pageNo", Integer.toString(mPageNo));
		mQueryObj.put("pageLength", Integer.toString(mPageLength));
		processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_ALL_ORDER_LIST, new JSONObject(mQueryObj).toString());
	}

	/**
	 * The adapter is created on the first non-empty page and bound to the list; after that only a
	 * notify is needed, since it shares mAllOrderData.
	 */
	private void setAdapter(){
		if(mOrderAdapter == null){
			mOrderAdapter = new OrderAdapter(mAllOrderData);
			mOrderAdapter.setOnItemClickListener(this);
			mOrderAdapter.bindToRecyclerView(mListView);
		}else{
			mOrderAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();

		if(vId == R.id.LButton){
			finish();

		}else if(vId == R.id.type_tv){
			// Ignored until the type list has loaded; the window is built once and reset to the
			// current selection before each show.
			if(mTypeData!=null){
				if(mTypePopupWindow==null){
					mTypePopupWindow = new OrderServiceTypeWindow(this, mTypeData);
				}
				mTypePopupWindow.reset(mTemplateId, mBusiTypeId);
				mTypePopupWindow.showWindow();
			}
		}else if(vId == R.id.date_tv){
			// Built once; its submit callback stores the dates and reloads from page 1.
			if(mChooseRangeDatePopupWindow==null){
				mChooseRangeDatePopupWindow = new ChooseRangeDatePopupWindow(this);
				mChooseRangeDatePopupWindow.setOnSubmitClickListener(new ChooseRangeDatePopupWindow.onSubmitClickListener() {

					@Override
					public void onClick(String startDate, String endDate) {
						showLoadingDialog();
						mPageNo = 1;
						mBeginDate = startDate;
						mEndDate = endDate;
						getRequestList();
					}
				});
			}
			mChooseRangeDatePopupWindow.showWindow();
		}else if(vId == R.id.status_tv){
			if(mStatusData!=null){
				if(mStatusPopupWindow==null){
					// Built once, with the status list as it was at the first click.
					mStatusPopupWindow = new OrderSearchPopupWindow(this, mStatusData, "状态", true);
					mStatusPopupWindow.setOnSubmitClickListener(new OrderSearchPopupWindow.onSubmitClickListener() {

						@Override
						public void onClick(ArrayList<TypeInfo> selectItems) {
							showLoadingDialog();
							mPageNo = 1;
							// Joins the chosen values with commas, e.g. values "1" and "3" give
							// "1,3"; an empty selection gives an empty string.
							StringBuilder mStatusSb = new StringBuilder();
							for(int i=0;i<selectItems.size();i++){
								if(i==selectItems.size()-1){
									mStatusSb.append(selectItems.get(i).value);
								}else{
									mStatusSb.append(selectItems.get(i).value+",");
								}
							}
							mStatus = mStatusSb.toString();
							getRequestList();
						}
					});
				}
				mStatusPopupWindow.showWindow();
			}
		}else if(vId == R.id.more_tv){
			// A new window on each click, seeded with the current three flag values; the callback
			// reads three ids in the order supflagType, scoreFlag, otherSystem.
			MoreFilterConditionWindow mMoreFilterConditionWindow = new MoreFilterConditionWindow(this, new MoreFilterConditionWindow.SelectMoreConditionListener() {

				@Override
				public void moreConditionCallBack(String... conditionIds) {
					showLoadingDialog();
					mPageNo = 1;
					mSupflagType = conditionIds[0];
					mScoreFlag = conditionIds[1];
					mOtherSystem = conditionIds[2];
					getRequestList();
				}
			}, mSupflagType, mScoreFlag, mOtherSystem);
			mMoreFilterConditionWindow.showWindow();
		}else if(vId == R.id.title_ll){
			// The arrow image switches while the organization window is open and switches back in
			// its dismiss listener.
			if(mOrderCommunityWindow==null){
				mOrderCommunityWindow = new OrderSelectOrganWindow(this);
				mOrderCommunityWindow.onDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss() {
						mArrowIv.setImageResource(R.drawable.icon_popup_white01);
					}
				});
			}
			mOrderCommunityWindow.reset(mOrganIds, mAreaIds);
			mArrowIv.setImageResource(R.drawable.icon_popup_white02);
			mOrderCommunityWindow.showViewBottomCenter(findViewById(R.id.title_bar));
		}else if(vId == R.id.sub_search_ll){
			// The search screen opens only when an organization id is set, and receives the
			// organization, last search text and selected house.
			if(!TextUtils.isEmpty(mOrganIds)){//如果有组织机构再能进行搜索
				Intent in = new Intent(this, SearchHouseForOrderActivity.class);
				in.putExtra("extra_data1", mOrganIds);//组织机构
				in.putExtra("extra_data2", mLastSearchStr);//上次搜索结果
				in.putExtra("extra_data3", mHouseId);//选中的房屋ID
				startActivityForResult(in, CODE_HOME_PAGE_SEARCH);
			}

		}


	}

	@Override
	public void organAreaCallBack(String organName, String areaNames, String organId, String areaIds) {
		showLoadingDialog();
		mTitleTv.setText(organName);
		if(TextUtils.isEmpty(areaNames)){
			mSubTitleTv.setVisibility(View.GONE);
			mSubTitleTv.setText(null);
		}else{
			mSubTitleTv.setVisibility(View.VISIBLE);
			mSubTitleTv.setText(areaNames);
		}
		mAreaIds = areaIds;
		// organId must not be null here, since equals is called on it.
		if(!organId.equals(mOrganIds)){
			//重置
			mBeginDate = "";
			mEndDate = "";
			mTemplateId = "";
			mBusiTypeId = "";
			mStatus = "";
			mContactTel = "";
			mHouseId = "";
			updateSearchTv(null);
			mSupflagType = "0";
			mScoreFlag = "-1";
			mOtherSystem = "0";
			mSupType = "0";

			// The types are those of the newly chosen organisation; mOrganIds still holds the old one here.
			requestTypeData(organId);

			if (mChooseRangeDatePopupWindow != null) {
				mChooseRangeDatePopupWindow.reset();
			}
			if (mStatusPopupWindow != null) {
				mStatusPopupWindow.reset();
			}
		}
		// Assigned only after the comparison above, so that check sees the previous organization.
		mOrganIds = organId;
		mPageNo = 1;
		getRequestList();
	}

	@Override
	public void serviceTypeCallBack(String typeId, String subTypeIds) {
		showLoadingDialog();
		mPageNo = 1;
		mTemplateId = typeId;
		mBusiTypeId = subTypeIds;
		getRequestList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful return from the house search request is handled; the result bundle
		// picks one of three search modes.
		if(CODE_HOME_PAGE_SEARCH==requestCode && RESULT_OK==resultCode){

			Bundle mBundle = data.getExtras();

	        if( mBundle != null ){

	        	String mSearchStr = null;

	        	// A contact phone result clears the house id so getRequestList sends the phone
	        	// number.
	        	if(mBundle.containsKey("extra_data1")){
	        		//联系电话搜索
	        		mContactTel = mBundle.getString("extra_data1");
	        		mHouseId = "";
					mSearchStr = mContactTel;
					mLastSearchStr = mContactTel;

				}else if(mBundle.containsKey("extra_data2")){
					//房屋搜索
					mContactTel = "";
					mHouseId = mBundle.getString("extra_data2");
					// The displayed text and the text remembered for the next search come from
					// different extras.
					mSearchStr = mBundle.getString("extra_data3");
					mLastSearchStr = mBundle.getString("extra_data4");
				}else{
					//其他种类搜索
					mContactTel = "";
					mHouseId = "";
					mLastSearchStr = "";
				}

				// In the third branch mSearchStr stays null, so the search bar shows empty
				// centered text.
				updateSearchTv(mSearchStr);

				showLoadingDialog();
				mPageNo = 1;
				getRequestList();

	        }
		}



	}

	/**
	 * 显示搜索内容，无内容时居中
	 */
	private void updateSearchTv(String showResult){
		// Empty text is centered in the bar; any text is left-aligned and vertically centered.
		if(TextUtils.isEmpty(showResult)){
			mSubSearchLL.setGravity(Gravity.CENTER);
		}else{
			mSubSearchLL.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		}
		mSubSearchTv.setText(showResult);
	}

	@Override
	public void onProcessSuccessResult(IRequest request, IResponse data) {
		dismissLoadingDialog();
		if(request.getActionId() == OrderRequestSetting.QUERY_ALL_ORDER_LIST){
			// Both refresh indicators are stopped because the reply does not record which pull
			// triggered it.
			mPullToRefreshListView.onPullUpRefreshComplete();
			mPullToRefreshListView.onPullDownRefreshComplete();
			if(data.getResultCode() == 0){
				if(data.getResultData() != null){
					ArrayList<OrderInfoV2> tmpData = (ArrayList<OrderInfoV2>)data.getResultData();
					if(null != tmpData && tmpData.size() > 0){
						mAllOrderData.addAll(tmpData);
						setAdapter();
						// With a page size of 15, a 15-row page keeps pull-up on, while a 9-row
						// page turns it off.
						mPullToRefreshListView.setPullLoadEnabled(tmpData.size()>=mPageLength);
					}else{
						mPullToRefreshListView.setPullLoadEnabled(false);
					}
				}else{
					mPullToRefreshListView.setPullLoadEnabled(false);
				}
			}else{
				show(data.getResultDesc());
				// A rejected page rolls the page number back, so the next pull-up asks for the
				// same page again.
				if(mPageNo>1){
					mPageNo--;
				}
			}

			// Has an effect only once the adapter exists, which needs one non-empty page first.
			setEmptyView();
		}else if(request.getActionId() == OrderRequestSetting.QUERY_SEARCH_ORDER_STATUS_LIST){
			if(data.getResultCode() == 0){
				if(data.getResultData() != null){
					mStatusData = (ArrayList<TypeInfo>)data.getResultData();
				}
			}else{
				show(data.getResultDesc());
			}
		}else if(request.getActionId() == OrderRequestSetting.QUERY_ORDER_TYPE_LIST){
			if(data.getResultCode() == 0){
				if(data.getResultData() != null){
					// A null result clears the types, and an existing type window is refreshed
					// with the new list.
					mTypeData = (ArrayList<TypeInfo>) data.getResultData();
				}else{
					mTypeData = null;
				}
				if(mTypePopupWindow!=null){
					mTypePopupWindow.updateData(mTypeData);
				}
			}else{
				show(data.getResultDesc());
			}
		}
	}

	@Override
	public void onProcessFailResult(IRequest request, IResponse data) {
		// The base class handles the general failure; only the order list request needs the page
		// rolled back and the indicators stopped.
		super.onProcessFailResult(request, data);
		if(request.getActionId() == OrderRequestSetting.QUERY_ALL_ORDER_LIST){
			if(mPageNo>1){
				mPageNo--;
			}
			setEmptyView();
			mPullToRefreshListView.onPullUpRefreshComplete();
			mPullToRefreshListView.onPullDownRefreshComplete();
		}
	}

	private void setEmptyView(){
		// The empty view is set once and stays on the adapter for later empty pages.
		if(mOrderAdapter!=null&&mOrderAdapter.getEmptyView()==null){
			mOrderAdapter.setEmptyView(R.layout.common_empty);
		}
	}

	@Override
	public void onItemClick(final BaseQuickAdapter adapter,final View view, final int position) {
		// The position is checked against the list; the order's categoryId decides between opening
		// its detail screen and showing an unsupported message.
		if(mAllOrderData != null && position < mAllOrderData.size()){
			OrderInfoV2 tmpInfo = mAllOrderData.get(position);
			if(NavigateUtil.isSupportOrderType(tmpInfo.categoryId)){
				OrderOperUtil.jumpIntoOrderInfoActivity(this, tmpInfo, 1, 1, 0);
			}else{
				show(R.string.order_detail_cannot_support);
			}
		}
	}

}
