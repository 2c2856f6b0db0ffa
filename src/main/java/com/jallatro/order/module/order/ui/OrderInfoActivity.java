/*
 * Shows one work order's header, template detail, available actions and track history, and runs
 * actions on that order. Each part is first fetched from the server with a network action. A
 * successful reply starts the matching local database action, and that reply renders the view; a
 * network failure, or no network at all, goes to the database directly. The base-info reply starts
 * the action-list and template-detail loads, the track list sets the current track id and the
 * finished flag, and chosen actions pass checks before they are submitted or handed to other
 * screens, whose results come back through onActivityResult. A main-looper handler ticks once a
 * second to show the time left before the next timeout level.
 */
package com.jallatro.order.module.order.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.log.Logger;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.net.simple.RequestBuilder;
import com.framework.lib.net.simple.SimpleResponseListener;
import com.framework.lib.permission.PermissionUtils;
import com.framework.lib.util.NetworkUtils;
import com.framework.lib.util.StringUtils;
import com.framework.router.facade.Postcard;
import com.framework.router.facade.annotation.Route;
import com.framework.router.launcher.ARouter;
import com.framework.template.listener.LoadFinishListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.init.InitDataQ;
import com.framework.template.model.param.DefaultViewParamNames;
import com.framework.template.model.score.ReviewUserScoreItem;
import com.framework.template.model.value.AttrValueH;
import com.framework.view.dialog.listener.OnDailogListener;
import com.jallatro.base.config.theme.TemplateInfoTheme;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.module.owner.action.UserRequestSetting;
import com.jallatro.base.module.owner.logic.UserProcessor;
import com.jallatro.base.thridparty.notice.reddot.NotiyUiInfo;
import com.jallatro.base.thridparty.notice.reddot.RedDotManager;
import com.jallatro.base.view.dialog.JallatroAlertDialog;
import com.jallatro.order.R;
import com.jallatro.order.base.BaseTemplateActivityV2;
import com.jallatro.order.base.JallatroPageInterface;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.adapter.TrackAdapterNew;
import com.jallatro.order.module.order.logic.OrderProcessorV2;
import com.jallatro.order.module.order.model.OrderBaseInfoV2;
import com.jallatro.order.module.order.model.OrderInfoV2;
import com.jallatro.order.module.order.model.OrderTrackInfoNew;
import com.jallatro.order.module.order.model.Track;
import com.jallatro.order.module.order.model.WarpOrderActionFromInfoV2;
import com.jallatro.order.module.order.ui.pay.OrderPayDetailActivity;
import com.jallatro.order.module.order.ui.pay.OrderPayMethodActivity;
import com.jallatro.order.module.order.ui.score.ScoreListActivity;
import com.jallatro.order.module.order.view.ActionTypesView;
import com.jallatro.order.module.order.view.window.OrderMoreWindow;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Route(name = "工单信息（基本信息、详细信息、轨迹信息）页面", path = "/order/order/activity/order_info")
public class OrderInfoActivity extends BaseTemplateActivityV2 implements View.OnClickListener, ActionTypesView.OnActionChooseListener, LoadFinishListener {

	/**
	 * Extra key for a parcelable OrderInfoV2; when present, initDatas reads the show model and
	 * entrance type from the two keys below, otherwise it reads the numbered extra_data keys
	 * instead.
	 */
	public static final String ORDER_INFO_EXTRA = "orderInfo";
	public static final String SHOW_MODEL_EXTRA = "show_model";
	public static final String ENTRANCE_TYPE_EXTRA = "entrance_type";
	
	/**
	 * Request code for AddRecordActivity, also sent to it as the action type in extra_data2; an OK
	 * result reloads only the track list.
	 */
	public static final int ADD_RECORD = 1622;
	
	/**
	 * Hang request code, also sent as the action type; an OK result reloads both the base info and
	 * the track list.
	 */
	public static final int HANG_TRACK = 1624;
	
	
	/**
	 * Request code for HandleOrderActivity; its result goes through the generic branch of
	 * onActivityResult into dealForSubmitCallBack.
	 */
	public static final int REQUEST_HANDLE_ORDER = 1620;

	/**
	 * Request code for OrderUndoActivity; an OK result sets RESULT_OK on this screen and finishes
	 * it.
	 */
	private static final int UNDO_ORDER_NEED_REFRESH = 1621;
	
	/**
	 * Urging request code, also sent as the action type; an OK result reloads the track list and
	 * the base info.
	 */
	public static final int URGING_ORDER = 1623;
	
	
	@Override
	protected int bindLayoutId() {
		return R.layout.order_info;
	}

	/**
	 * Starts as a stub holding only the order id and organ id, then is replaced by the full record
	 * from the base-info database load; most requests read their ids from it.
	 */
	private OrderBaseInfoV2 mOrderBaseInfo;
	
	/**
	 * Set from the newest track in the track-list reply; when true, the add-record area is hidden.
	 */
	private boolean mIsOrderFinished;
	
	private ActionTypesView mActionTypesView;
	private TrackAdapterNew mTrackAdapterNew;
	
	/**
	 * Mode 1 skips the action list entirely, so the template-detail reply closes the loading
	 * dialog; mode 2 enables the more button and the timeout countdown.
	 */
	private int mShowModel = 2;//orderInfoList:1; pendingOrderList:2;cancelOrderDoneOrderList:3;

	/**
	 * Id of the newest track; null or empty until a non-empty track list loads, and while empty
	 * the add record, urge and hang buttons do nothing. The track handler also uses it to tell a
	 * reload from the first load.
	 */
	private String mCurrentTrackId;

	private TextView mTimeoutTipTv;
	
	/**
	 * Once true it stays true; the back key and the left button then notify the pending list
	 * before closing.
	 */
	private boolean mHasSubmitedDataSuccess = false;//提交数据成功后要更新工单列表数据状态用
	
	private LinearLayout mTrackListView;
	
	/**
	 * Entrance 0 also updates the order's red dot in the database and allows the joint tag;
	 * entrance 3 keeps the add-record and urge controls hidden.
	 */
	private int mEntranceType = 0;//0:待办事宜查看;3:工单检索查看;
	
	private Button mRBtn;

	/**
	 * Looks up the views kept in fields and creates the loading dialog that the request chain
	 * shows and later dismisses.
	 */
	@Override
	protected void initSelfContainView() {
		initGroupLinearLayout(R.id.contain);
		mTimeoutTipTv = (TextView)findViewById(R.id.timeoutTipTv);
		mTrackListView = (LinearLayout)findViewById(R.id.track_list);
		mActionTypesView = (ActionTypesView)findViewById(R.id.type);
		mRBtn = (Button)findViewById(R.id.RButton);
		createLoadingDialog(true, R.string.loading);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.add_record).setOnClickListener(this);
		findViewById(R.id.add_urgent).setOnClickListener(this);
		findViewById(R.id.hang_track_iv).setOnClickListener(this);
		findViewById(R.id.LButton).setOnClickListener(this);
		mRBtn.setOnClickListener(this);
	}

	@Override
	protected void initDatas() {
		// Clears the order id, community id, business type and track id in shared preferences
		// before this order loads, so values left from an earlier order are not read.
		CommonPreferences.getInstance().setOrderId("");
		CommonPreferences.getInstance().setOrderCommunityId("");
		CommonPreferences.getInstance().setOrderBusiType("");
		CommonPreferences.getInstance().setOrderTrackId("");
		
		Bundle bundle = getIntent().getExtras();
		// Without extras nothing is loaded and mOrderBaseInfo stays null.
		if (bundle != null) {
			if (bundle.containsKey(ORDER_INFO_EXTRA)) {
				OrderInfoV2 orderInfo = (OrderInfoV2) bundle.getParcelable(ORDER_INFO_EXTRA);
				mOrderBaseInfo = new OrderBaseInfoV2(orderInfo);
				mShowModel = bundle.getInt(SHOW_MODEL_EXTRA, 1);
				mEntranceType = bundle.getInt(ENTRANCE_TYPE_EXTRA, 0);
				// Orders flagged canCancel get a one-item undo action in the action view.
				if("1".equals(orderInfo.canCancel)) {//可撤销时添加撤单操作
					createUndoActionBtn();
				}
			}else {
				// Other callers pass plain values: extra_data1 is the order id, extra_data2 the
				// organ id, extra_data3 the show model and extra_data4 the entrance type; a
				// missing int reads as 0.
				mOrderBaseInfo = new OrderBaseInfoV2();
				mOrderBaseInfo.serviceOrderId = bundle.getString("extra_data1");// 工单号
				mOrderBaseInfo.organId = bundle.getString("extra_data2");// 集团id
				mShowModel = bundle.getInt("extra_data3");
				mEntranceType = bundle.getInt("extra_data4");
			}

			
			((TextView)findViewById(R.id.title)).setText(R.string.order_detail_title);
			((TextView)findViewById(R.id.order_id)).setText(mOrderBaseInfo.serviceOrderId);
			if(0 == mEntranceType) {//待办事宜浏览工单
				processLocalAction(OrderProcessorV2.getInstance(), OrderRequestSetting.UPDATE_ORDER_REDPOINT_DB, mOrderBaseInfo.serviceOrderId);
			}else if(3 == mEntranceType) {//工单检索查看
				
			}
			
			// Both requests start together under one dialog; the base-info chain later starts the
			// action list and template detail, and their replies close it.
			showLoadingDialog();
			requestBaseInfoData(false);
			requestTrackInfoData(false);			
			
		}
	}
	
	/**
	 * Builds the undo entry whose ACTION_UNDO code callBackChooseAction routes to
	 * OrderUndoActivity; nothing happens if the view was not found.
	 */
	private void createUndoActionBtn() {
		if(mActionTypesView != null) {
			ArrayList<WarpOrderActionFromInfoV2> undoList = new ArrayList<WarpOrderActionFromInfoV2>();
			WarpOrderActionFromInfoV2 warpOrderActionFromInfoV2 = new WarpOrderActionFromInfoV2();
			warpOrderActionFromInfoV2.actionCode = "ACTION_UNDO";
			warpOrderActionFromInfoV2.actionName = "撤单";
			undoList.add(warpOrderActionFromInfoV2);
			mActionTypesView.initViewWithListener(this, undoList);
		}
	}
	
	@Override
	protected void requestTemplateDetailData() {
		if(NetworkUtils.isAvailableInternet(this)) {
			HashMap<String, String> requestData = new HashMap<String, String>();
			requestData.put("serviceOrderId", mOrderBaseInfo.serviceOrderId);
			requestData.put("organId", mOrderBaseInfo.organId);
			
			// The body is the raw map here, while the action-list request sends a JSON string.
			processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_ORDER_DETAIL, requestData);
		}else {
			//无网下直接访问数据库加载详情数据
			requestTemplateDetailDataDb();
		}
	}
	
	private void requestTemplateDetailDataDb() {
		processLocalAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_ORDER_DETAIL_DB, mOrderBaseInfo.serviceOrderId);
		
	}
	
	/**
	 * isLocal true reads from the database; false asks the server when online. In mode 1 no action
	 * list is requested at all.
	 */
	private void requestActionList(boolean isLocal) {
		if(1 != mShowModel) {//参见mShowModel变量声明处注释
			if(!isLocal && NetworkUtils.isAvailableInternet(this)) {
				HashMap<String, String> requestData = new HashMap<String, String>();
				requestData.put ("serviceOrderId", mOrderBaseInfo.serviceOrderId);
				requestData.put("organId", mOrderBaseInfo.organId);
				
				processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_ACTION_FORMS, new JSONObject(requestData).toString());			
			}else {
				HashMap<String, String> requestData = new HashMap<String, String>();
				requestData.put ("serviceOrderId", mOrderBaseInfo.serviceOrderId);			
				processLocalAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_ACTION_LIST_DB, requestData);
			}
		}
	}
	
	/**
	 * Same net-then-database pattern: the QUERY_ORDER_BASE_INFO reply only signals that the store
	 * was refreshed, and the ORDER_BASE_INFO_DB reply carries the record that is rendered.
	 */
	private void requestBaseInfoData(boolean isLocal) {
		setLoadingDialogMessage(R.string.loading);
		if(!isLocal && NetworkUtils.isAvailableInternet(this)) {
			HashMap<String, String> requestData = new HashMap<String, String>();
			requestData.put("serviceOrderId", mOrderBaseInfo.serviceOrderId);
			requestData.put("organId", mOrderBaseInfo.organId);
			
			processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_ORDER_BASE_INFO, requestData);
		}else {
			processLocalAction(OrderProcessorV2.getInstance(), OrderRequestSetting.ORDER_BASE_INFO_DB, mOrderBaseInfo.serviceOrderId);
		}
	}
	
	/**
	 * An online fetch is followed by the database read on success or failure; offline goes
	 * straight to the database.
	 */
	private void requestTrackInfoData(boolean isLocal) {
		if(!isLocal && NetworkUtils.isAvailableInternet(this)) {
			HashMap<String, String> paramas = new HashMap<String, String>();
			paramas.put("serviceOrderId", mOrderBaseInfo.serviceOrderId);
			paramas.put("organId", mOrderBaseInfo.organId);
			
			processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_TRACK_LIST, paramas);
		}else {
			processLocalAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_TRACK_LIST_DB, mOrderBaseInfo.serviceOrderId);
		}
	}
	
	//查询员工待办工单数 和 积分限制 ，仅在 积分工单接单前 调用
	private void requestStaffPendingOrderNums(SimpleResponseListener listener) {
		// The dialog cannot be cancelled while the check runs; both listener callbacks dismiss it.
		setLoadingDialogCanelable(false);
		showLoadingDialog();

		HashMap<String, String> requestData = new HashMap<String, String>();
		// organId comes from the order community id held in preferences, which initDatas cleared
		// on entry.
		requestData.put("userIds", UserInfoPreferences.getInstance().getUserId());
		requestData.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
		RequestBuilder.factory(this)
			.processor(UserProcessor.class)
			.action(UserRequestSetting.QUERY_STAFF_PENDING_ORDER_NUMS)
			.data(requestData)
			.listener(listener)
			.startNet();
	}
	
	/**
	 * Builds an intent for this screen with a stub order, pending mode 2 and entrance 0, which the
	 * parcelable branch of initDatas reads.
	 */
	public Intent orderDetailIntentForPush(String orderId, String organId) {
		OrderInfoV2 orderInfo = new OrderInfoV2();
		orderInfo.serviceOrderId = orderId;
		orderInfo.organId = organId;
		Intent in = new Intent(this, OrderInfoActivity.class);
		in.putExtra(OrderInfoActivity.ORDER_INFO_EXTRA, orderInfo);
		in.putExtra(OrderInfoActivity.SHOW_MODEL_EXTRA, 2);
		in.putExtra(OrderInfoActivity.ENTRANCE_TYPE_EXTRA, 0);
		
		return in;
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// After a successful submit the left button notifies the pending list before closing, like
		// onBackPressed.
		if(viewId == R.id.LButton) {
			if(mHasSubmitedDataSuccess) {
				backToPenddingListWithId();
			}else {
				finish();
			}
		}else if(viewId == R.id.RButton) {
			// The more window gets the organ and order ids and is anchored on the right button.
			if(mOrderBaseInfo != null) {				
				OrderMoreWindow omw = new OrderMoreWindow(this, mOrderBaseInfo.organId, mOrderBaseInfo.serviceOrderId);				
				omw.showWindow(mRBtn);
			}
		}else if(viewId == R.id.call) {
			// The tag holds the contact phone set during base-info rendering; the call starts only
			// after the permission is granted and the confirm dialog's positive button is pressed.
			// A denied permission does nothing.
			if(v.getTag() != null) {
				PermissionUtils.permission("android.permission.CALL_PHONE").callback(new PermissionUtils.SimpleCallback() {
		            @Override
		            public void onGranted() {
		            	final String tel =  (String) v.getTag();
		        		new JallatroAlertDialog.Builder(OrderInfoActivity.this)
		        		.content("呼叫 " + tel)
		        		.lbtn(R.string.cancel).rbtn(R.string.ok)
		        		.listener(new OnDailogListener() {
		        			@SuppressLint("MissingPermission")
		        			public void onPositiveButton() {
		        				Intent in = new Intent(Intent.ACTION_CALL , Uri.parse("tel:" + tel));
		        				startActivity(in);
		        			}
		        			
		        			public void onNegativeButton() {
		        			}
		        		}).build().show();
		            }

		            @Override
		            public void onDenied() {
		            }
		        }).request();
			}			
		}else if(viewId == R.id.special_desc) {
			if(isDoubleRequest()) return;
			if(v.getTag() != null) {
				// canDeal is true only in pending mode while the order is in the deal node;
				// otherwise the target screen gets false.
				boolean canDeal = false;	
				TemplateViewInfo info = (TemplateViewInfo)v.getTag();
				
				if(mShowModel == 2 && "NODE_DS_DEAL".equals(mOrderBaseInfo.resultCode)) {
					canDeal = true;
				}
				
				// The tag is the TemplateViewInfo set in loadFinishCallBackToAct; its widget type
				// picks the patrol or device-control screen, which gets the AttrValueH id. Other
				// widget types do nothing.
				if(info.attrValue != null && info.attrValue instanceof AttrValueH) {
					if("patrolInstId".equals(info.widgetType)) {
						new JallatroPageInterface().goIntoPatrolActivity(this, ((AttrValueH)info.attrValue).id, canDeal);
					}else if("device_control".equals(info.widgetType)) {
						new JallatroPageInterface().goIntoDeviceControlActivity(this, ((AttrValueH)info.attrValue).id, canDeal);
					}
				}
			}
		}else if(viewId == R.id.add_record || viewId == R.id.add_urgent || viewId == R.id.hang_track_iv) {
			// The three buttons share one launcher; each view id maps to one request code, and the
			// same value is sent as the action type. For example, add_urgent gives URGING_ORDER
			// 1623 for both.
			if(!TextUtils.isEmpty(mCurrentTrackId)) {
				Bundle bundle = new Bundle();
				bundle.putString("extra_data1", mOrderBaseInfo.serviceOrderId);// 工单号
				bundle.putInt("extra_data2", (viewId == R.id.add_record) ? ADD_RECORD : ((viewId == R.id.add_urgent) ? URGING_ORDER : HANG_TRACK));// 工单添加进度时动作类型
					
				startActivityForResult(AddRecordActivity.class, (viewId == R.id.add_record) ? ADD_RECORD : ((viewId == R.id.add_urgent) ? URGING_ORDER : HANG_TRACK), bundle);
			}
			
		}else if(viewId == R.id.order_creator_addr) {
			// The tag holds the house id and the text holds the house name; the search screen gets
			// both, plus the organ id and name when known. CLEAR_TOP clears activities above an
			// existing search screen in the task.
			String houseId = (String) v.getTag();
			String houseName = ((TextView)v).getText().toString();
			if(!TextUtils.isEmpty(houseId)) {
				Postcard postcard = ARouter.getInstance().build("/order/order/activity/order_search")
				.withString("house_id", houseId).withString("house_name", houseName);
				if(mOrderBaseInfo != null) {
					if(!TextUtils.isEmpty(mOrderBaseInfo.organId)) {
						postcard.withString("organ_id", mOrderBaseInfo.organId);
					}
					if(!TextUtils.isEmpty(mOrderBaseInfo.organName)) {
						postcard.withString("organ_name", mOrderBaseInfo.organName);
					}
				}
				postcard.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation(this);
			}	
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only OK results start reloads; a cancelled return leaves the screen as it is.
		if(ADD_RECORD == requestCode) {//添加进度
			if(Activity.RESULT_OK == resultCode) {
				showLoadingDialog();
				requestTrackInfoData(false);
			}
			
		}else if(URGING_ORDER == requestCode) {
			if(Activity.RESULT_OK == resultCode) {
				showLoadingDialog();
				requestTrackInfoData(false);
				requestBaseInfoData(false);
			}
			
		}else if(requestCode == HANG_TRACK) {
			if(Activity.RESULT_OK == resultCode) {
				showLoadingDialog();
				requestBaseInfoData(false);
				requestTrackInfoData(false);				
			}
		}else {
			// Handle and undo screens return the submit result code in extra_data1 and, in
			// extra_data2, whether the user came back from payment.
			if(resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
				Bundle bundle = data.getExtras();
				if(UNDO_ORDER_NEED_REFRESH == requestCode) setResult(Activity.RESULT_OK);
				dealForSubmitCallBack(bundle.getInt("extra_data1"), bundle.getBoolean("extra_data2"));
			}
			
			// Undo closes this screen with RESULT_OK even when no extras came back.
			if(UNDO_ORDER_NEED_REFRESH == requestCode && resultCode == Activity.RESULT_OK) {
				//撤单后返回时刷新工单列表
				setResult(Activity.RESULT_OK);
				finish();
			}
			
		}
		
	}

	/**
	 * The template is only rendered on this screen: the submission hooks do nothing and no
	 * template type is given.
	 */
	@Override
	protected boolean beforeSubmitDataForTemplate() {
		return false;
	}

	@Override
	protected void requestSubmitTemplate(JSONArray userInputJson) {
	}

	@Override
	protected void saveUserFillFormData() {
		
	}
	
	@Override
	protected String getTemplateType() {
		return null;
	}

	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		// A zero result means the server data was stored, so the record is read back from the
		// database; any other code shows the server message and ends the chain.
		if(OrderRequestSetting.QUERY_ORDER_BASE_INFO == request.getActionId()) {
			if(response.getResultCode() == 0) {
				requestBaseInfoData(true);
			}else {
				dismissLoadingDialog();
				show(response.getResultDesc());
			}
			
		}else if(OrderRequestSetting.ORDER_BASE_INFO_DB == request.getActionId()) {
			if(response.getResultCode() == 0) {
				if(response.getResultData() != null) {
					
					// The action-list and template-detail requests start before the view is
					// filled; their replies are the ones that close the loading dialog.
					if(request.getActionId() == OrderRequestSetting.ORDER_BASE_INFO_DB) {
						requestActionList(false);						
						requestTemplateDetailData();
					}
					mOrderBaseInfo = (OrderBaseInfoV2)response.getResultData();
					
					// The more button appears only in pending mode, for orders not from another
					// system, in the dispatch, take or deal node.
					if(2 == mShowModel && mOrderBaseInfo.otherSystem == 0 && ("NODE_DS_DISPATCH".equals(mOrderBaseInfo.resultCode) ||  "NODE_DS_TAKE".equals(mOrderBaseInfo.resultCode) || "NODE_DS_DEAL".equals(mOrderBaseInfo.resultCode))){//mShowModel的取值参见成员变量声明处注释
						mRBtn.setVisibility(View.VISIBLE);
						mRBtn.setCompoundDrawables(null, null, findDrawableWithSet(R.drawable.btn_more_action_right_hand), null);
					}
					// After a return from payment with the order still in the paid-new node, the
					// pay method screen opens again.
					if (mIsPaidService &&  "NODE_DS_PAID_NEW".equals(mOrderBaseInfo.resultCode)) {
						startActivity(OrderPayMethodActivity.class);
					}
					((TextView)findViewById(R.id.order_type)).setText(mOrderBaseInfo.templateInstName);					
					
					TextView orderStatus = (TextView)findViewById(R.id.status);
					
					// Hang status 0 shows the node name, or hides the label when there is none; 1
					// and 2 show fixed hang texts; other values leave the label unchanged.
					if(mOrderBaseInfo.hangStatus == 0) {
						if(!TextUtils.isEmpty(mOrderBaseInfo.resultCodeName)) {	
							orderStatus.setVisibility(View.VISIBLE);
							orderStatus.setText(mOrderBaseInfo.resultCodeName);
						}else {
							orderStatus.setVisibility(View.GONE);
						}					
					}else if(1 == mOrderBaseInfo.hangStatus) {
						orderStatus.setVisibility(View.VISIBLE);
						orderStatus.setText(R.string.order_hang_review);
					}else if(2 == mOrderBaseInfo.hangStatus) {
						orderStatus.setVisibility(View.VISIBLE);
						orderStatus.setText(R.string.order_hanging);
					}
										
					findViewById(R.id.score_tv).setVisibility(mOrderBaseInfo.scoreFlag > 0 ? View.VISIBLE : View.GONE);
					findViewById(R.id.urgent).setVisibility(mOrderBaseInfo.urgentLevel > 0 ? View.VISIBLE : View.GONE);
					
					String supStr = OrderInfoV2.getSupFlagStr(mOrderBaseInfo.supflag, mOrderBaseInfo.suptype);
					TextView supFlagTv = (TextView) findViewById(R.id.supFlag);
					if(TextUtils.isEmpty(supStr)) {
						supFlagTv.setVisibility(View.GONE);
					}else {
						supFlagTv.setVisibility(View.VISIBLE);
						supFlagTv.setText(supStr);
					}
					
					// The joint tag can show only for entrance 0, and only when dealClass is 2.
					if(0 == mEntranceType) {
						findViewById(R.id.joint).setVisibility(2 == mOrderBaseInfo.dealClass ? View.VISIBLE : View.GONE);	
					}else {
						findViewById(R.id.joint).setVisibility(View.GONE);
					}
					
					//积分/紧急/督办/联合 四个标签均不展示时,容器布局不展示
					if(mOrderBaseInfo.scoreFlag > 0 || mOrderBaseInfo.urgentLevel > 0 || View.GONE != supFlagTv.getVisibility() || View.GONE != findViewById(R.id.joint).getVisibility()) {						
						findViewById(R.id.tag_ll).setVisibility(View.VISIBLE);
					}else {
						findViewById(R.id.tag_ll).setVisibility(View.GONE);
					}
					
					// The address row shows only when house info exists; tapping it opens the
					// order search in onClick.
					if(!TextUtils.isEmpty(mOrderBaseInfo.houseInfo)) {
						findViewById(R.id.addr_layout).setVisibility(View.VISIBLE);	
						
						TextView orderCreatorAddrTv = (TextView)findViewById(R.id.order_creator_addr);
						orderCreatorAddrTv.setText(mOrderBaseInfo.houseInfo);
						orderCreatorAddrTv.setTag(mOrderBaseInfo.houseId);
						orderCreatorAddrTv.setOnClickListener(this);
					}
					if(!TextUtils.isEmpty(mOrderBaseInfo.companyName)) {
						findViewById(R.id.company_ll).setVisibility(View.VISIBLE);
						((TextView)findViewById(R.id.order_company_name_tv)).setText(mOrderBaseInfo.companyName);
					}
			
					((TextView)findViewById(R.id.child_type_tv)).setText(mOrderBaseInfo.busiTypeName);					
					((TextView)findViewById(R.id.order_create_time)).setText(mOrderBaseInfo.createDate);		
					if(StringUtils.isEmpty(mOrderBaseInfo.noteName)) {
						findViewById(R.id.recorder_ll).setVisibility(View.GONE);
					} else {
						((TextView)findViewById(R.id.order_recorder_name)).setText(mOrderBaseInfo.noteName);
					}
					((TextView)findViewById(R.id.order_organ_name)).setText(mOrderBaseInfo.organName);			
					((TextView)findViewById(R.id.other_system_name)).setText(mOrderBaseInfo.getOtherSystem());
					
					
					TextView name = (TextView)findViewById(R.id.order_creator_name);	
					
					//有渠道名称时,联系人名称后加上渠道名称
					String channelName = mOrderBaseInfo.getChanelStr();
					// The channel name is appended to the contact name in the record itself, so
					// contact A with channel B shows "A (B)".
					if(!TextUtils.isEmpty(channelName)) {
						mOrderBaseInfo.contactName = mOrderBaseInfo.contactName + " (" + channelName + ")";
					}
					
					name.setText(mOrderBaseInfo.contactName);
					// A phone of "0" counts as no phone, and the call icon stays hidden.
					if(!TextUtils.isEmpty(mOrderBaseInfo.contactTel) && !"0".equals(mOrderBaseInfo.contactTel)) {
						ImageView call = (ImageView)findViewById(R.id.call);
						call.setVisibility(View.VISIBLE);
						call.setTag(mOrderBaseInfo.contactTel);
						call.setOnClickListener(this);
					}
					
					findViewById(R.id.hang_track_tv).setVisibility(mOrderBaseInfo.hangTrackFlag == 1 ? View.VISIBLE : View.GONE);
					// mIsOrderFinished comes from the track-list reply, so this check sees it only
					// if the track list was handled first.
					if(mOrderBaseInfo.hangTrackFlag == 1 && !mIsOrderFinished) {
						findViewById(R.id.add_record_layout).setVisibility(View.VISIBLE);
					}					
					//状态为待处理且配置了超时消息，大于超时起算时间则开始发送消息提示剩余时间
					if(2 == mShowModel && mOrderBaseInfo.trackBeginTime > 0 && System.currentTimeMillis() >= mOrderBaseInfo.trackBeginTime && mOrderBaseInfo.hangStatus == 0 && 
							!TextUtils.isEmpty(mOrderBaseInfo.overTimeConf) && !"0".equals(mOrderBaseInfo.overTimeConf) && !"0,0".equals(mOrderBaseInfo.overTimeConf) && !"0,0,0".equals(mOrderBaseInfo.overTimeConf)) {//mShowModel的取值参见成员变量声明处注释
						// Each comma part is a level's timeout in minutes, so "30,60" gives two
						// levels. The start second is trackBeginTime in milliseconds turned into
						// seconds, plus the hang minutes: 9,400,000 ms with 10 hang minutes gives
						// 9,400 + 600 = 10,000.
						String[] otConfs = mOrderBaseInfo.overTimeConf.split(",");
						if(mHandler != null) {
							Message msg = new Message();
							msg.what = 0;
							Bundle bundle = new Bundle();
							bundle.putStringArray("extra_data1", otConfs);
							bundle.putLong("extra_data2", (mOrderBaseInfo.trackBeginTime / 1000) + mOrderBaseInfo.hangConsumeTime * 60);
							msg.setData(bundle);
							// Pending ticks are removed first, so a base-info reload keeps a
							// single countdown running.
							mHandler.removeMessages(msg.what);
							mHandler.sendMessage(msg);
						}
					}else {
						mTimeoutTipTv.setVisibility(View.GONE);
					}
					// Returns without dismissing the loading dialog, leaving that to the chained
					// replies; only the null-data and failing cases reach the dismiss below.
					return;
				}
			}else {
				show(response.getResultDesc());
			}
			
			dismissLoadingDialog();
			
		}else if(OrderRequestSetting.QUERY_ORDER_DETAIL == request.getActionId()) {
			if(response.getResultCode() == 0) {
				requestTemplateDetailDataDb();
			}else {
				dismissLoadingDialog();
				show(response.getResultDesc());
			}
			
		}else if(OrderRequestSetting.QUERY_ORDER_DETAIL_DB == request.getActionId()) {
			// In mode 1 no action list is loaded, so this reply closes the dialog; other modes
			// wait for the action-list reply.
			if(1 == mShowModel) dismissLoadingDialog();
			if(response.getResultCode() == 0) {
				// The built template reports back through loadFinishCallBackToAct, which sets the
				// detail and special blocks.
				initTemplateView((ArrayList)response.getResultData(), new TemplateInfoTheme(this, new JallatroPageInterface()), this);
			}else {
				show(response.getResultDesc());
			}
			
		}else if(OrderRequestSetting.QUERY_ACTION_FORMS == request.getActionId()) {
			if(response.getResultCode() == 0) {
				// The server reply only refreshes the store; the list shown comes from the
				// database read.
				requestActionList(true);		
			}else {
				dismissLoadingDialog();
				show(response.getResultDesc());
			}
			
		}else if(OrderRequestSetting.QUERY_ACTION_LIST_DB == request.getActionId()) {
			dismissLoadingDialog();
			if(response.getResultCode() == 0) {
				mActionTypesView.initViewWithListener(this, (ArrayList<WarpOrderActionFromInfoV2>)response.getResultData());
			}else {
				show(response.getResultDesc());
			}
			
		}else if(OrderRequestSetting.QUERY_TRACK_LIST == request.getActionId()) {
			
			if(response.getResultCode() == 0) {
				requestTrackInfoData(true);	
			}else {
				dismissLoadingDialog();
				show(response.getResultDesc());
			}
			
		}else if(OrderRequestSetting.QUERY_TRACK_LIST_DB == request.getActionId()) {
			// The dialog is closed here only on a reload, when a track id was already known; on
			// first open the base-info chain closes it.
			if(!TextUtils.isEmpty(mCurrentTrackId)) {
				dismissLoadingDialog();
			}
			
			// Reset, so that a null or empty reply leaves the add, urge and hang buttons doing
			// nothing.
			mCurrentTrackId = null;
			if (response.getResultData() != null) {
				ArrayList<Track> tracks = (ArrayList<Track>) response.getResultData();
				if(tracks != null && tracks.size() > 0) {
					// The first entry is the newest track: its id becomes the current track and
					// its type decides whether the order is finished.
					mCurrentTrackId = tracks.get(0).trackInfoNew.trackId;
					
					if(!TextUtils.isEmpty(mCurrentTrackId) && 3 != mEntranceType) {
						findViewById(R.id.add_record_layout).setVisibility(View.VISIBLE);
					}
					
					mIsOrderFinished = tracks.get(0).trackType.equals("NODE_DS_OVER");
					if(!mIsOrderFinished) {
						boolean isCanURGENT = true;
						// Any urge track already in the list hides the urge button; otherwise the
						// button shows, except for entrance 3.
						for (Track track : tracks) {
							if(track.trackType.equals("ACTION_URGENT")){
								findViewById(R.id.add_urgent).setVisibility(View.GONE);
								isCanURGENT = false;
								break;
							}
						}
						if(isCanURGENT && 3 != mEntranceType) {
							findViewById(R.id.add_urgent).setVisibility(View.VISIBLE);
						}
						
					}else {
						findViewById(R.id.add_record_layout).setVisibility(View.GONE);
					}
					
					// The adapter is created once, with the first list's size, and reused; each
					// reload removes all rows and rebuilds them.
					if (mTrackAdapterNew == null) {
						mTrackAdapterNew = new TrackAdapterNew(this, tracks.size());		
						mTrackAdapterNew.setTrackJumpListener(mTrackJumpListener);
					}
					
					mTrackListView.removeAllViews();
					
					for (int i = 0; i < tracks.size(); i++) {
						mTrackListView.addView(mTrackAdapterNew.convert(tracks.get(i), i));
					}
					
					mTrackListView.requestLayout();
					
				}
			}
			
		} else if (OrderRequestSetting.HANDLE_ORDER == request.getActionId()){
			// The result code goes to dealForSubmitCallBack with isPaidService false, which
			// decides between reload, dialog and returning to the list.
			dismissLoadingDialog();
			show(response.getResultDesc());
			dealForSubmitCallBack(response.getResultCode(), false);
		} else if (OrderRequestSetting.TEAMWORK_HANDLE_FINISH == request.getActionId()) {
			if (response.getResultCode() == 0) {
				if(request.getRequestData() != null) {
					@SuppressWarnings("unchecked")
					final HashMap<String, String> requestData = (HashMap<String, String>)request.getRequestData();
					// The action code travels in the request map under local_actionCode, so this
					// reply knows which action to submit.
					final String actionCode = requestData.get("local_actionCode");

					if(!TextUtils.isEmpty(actionCode)){
						// Result data true means every teamwork helper has finished, and the order
						// is submitted at once; false asks the user first, and cancelling closes
						// the loading dialog.
						if ((boolean) response.getResultData()) { //协同人全部完成，处理工单接口
							requestSubmitOrder(actionCode);
						} else {
							new JallatroAlertDialog.Builder(this)
							.content("协同人未完成，是否处理工单？")
							.lbtn(R.string.cancel).rbtn(R.string.ok)
							.listener(new OnDailogListener() {
			        			public void onPositiveButton() {
			        				requestSubmitOrder(actionCode);
			        			}
			        			
			        			public void onNegativeButton() {
			        				dismissLoadingDialog();
			        			}
			        		}).build().show();
						}
						// Returns with the dialog still open; requestSubmitOrder or the dialog's
						// negative button handles it from here.
						return;
					}
				}
			} else {
				show(response.getResultDesc());
			}
			dismissLoadingDialog();
		}
	}
	
	/**
	 * Callbacks from track rows: each builds the data its target screen expects and starts that
	 * screen.
	 */
	final TrackAdapterNew.TrackJumpListener mTrackJumpListener = new TrackAdapterNew.TrackJumpListener() {
		
		@Override
		public void playRecord(String audioUrl) {
		}
		
		@Override
		public void jumpIntoTeamworks(OrderTrackInfoNew.Teamwork teamworks) {
			// Builds a read-only template: the helper's name and reply as text rows, then each
			// teamwork variable's own JSON, shown by ShowTemplateActivity.
			DefaultViewParamNames paramNames = new DefaultViewParamNames();
			JSONArray array = new JSONArray();
			
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(paramNames.getTitleParamName(), "协同人");
				jsonObject.put(paramNames.getWidgetTypeParamName(), "text");
				jsonObject.put(paramNames.getAttrValueParamName(), teamworks.teamworkName);
				jsonObject.put(paramNames.getReadableParamName(), "1");
				array.put(jsonObject);
				
				jsonObject = new JSONObject();
				jsonObject.put(paramNames.getTitleParamName(), "协同回复");
				jsonObject.put(paramNames.getWidgetTypeParamName(), "text");
				jsonObject.put(paramNames.getAttrValueParamName(), teamworks.teamworkRemark);
				jsonObject.put(paramNames.getReadableParamName(), "1");
				array.put(jsonObject);
				
				for(OrderTrackInfoNew.Variable variable : teamworks.teamworkVariables) {
					array.put(variable.toJson());					
				}
				
				Intent in = new Intent(OrderInfoActivity.this, ShowTemplateActivity.class);
				in.putExtra("title_extra", findString(R.string.order_teamwork_title));
				in.putExtra("json_extra", array.toString());
				
				startActivity(in);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void jumpIntoPhotos(JSONArray photos) {
			ArrayList<String> paths = new ArrayList<>();
			for (int i = 0; i < photos.length(); i++) {
				paths.add(photos.optString(i));
			}
			ARouter.getInstance().build("/base/common/activity/image_viewer")
			.withStringArrayList("image_list_path", paths).navigation(OrderInfoActivity.this);
		}
		
		@Override
		public void jumpIntoPayservices(JSONArray payServices) {
			// Wraps the charge items under serviceItem and opens the pay detail screen in
			// track-service mode.
			JSONObject dataObj = new JSONObject();
			try {
				dataObj.putOpt("serviceItem", payServices);				
				Intent in = new Intent(OrderInfoActivity.this, OrderPayDetailActivity.class);				
				in.putExtra("extra_data1", OrderPayDetailActivity.FROM_TRACK_SERVICE_TYPE);//来自继续收费处点击的跳转
				in.putExtra("extra_data2", dataObj.toString());//传入继续收费哪些收费项;			
				startActivity(in);
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		
		@Override
		public void jumpIntoMateriels(String orderId, String trackId, JSONArray materiels) {
			JSONObject dataObj = new JSONObject();
			try {
				// Same as the pay-service jump, but the items go under partsItem and the screen
				// opens in material mode.
				dataObj.putOpt("partsItem", materiels);				
				Intent in = new Intent(OrderInfoActivity.this, OrderPayDetailActivity.class);
				in.putExtra("extra_data1", OrderPayDetailActivity.FROM_TRACK_MATERIEL_TYPE);//来自材料收费跳转
				in.putExtra("extra_data2", dataObj.toString());
				startActivity(in);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void jumpIntoScoreServices(JSONObject scoreObj , int status) {
			Intent intent = new Intent(OrderInfoActivity.this, ScoreListActivity.class);

			InitDataQ initDataQ = new InitDataQ();

			// With org.json, a missing key gives NaN from optDouble and 0 from optInt.
			initDataQ.totalScore = scoreObj.optDouble("totalScore");
			initDataQ.totalItem =  scoreObj.optInt("totalItem");
			
			JSONArray serviceArr = scoreObj.optJSONArray("userScores");
			// Only non-null userScores entries become items; the list stays null when the array is
			// missing or empty.
			if(serviceArr != null && serviceArr.length() > 0) {
				initDataQ.reviewUserScoreItems = new ArrayList<ReviewUserScoreItem>();
				for (int i = 0; i < serviceArr.length(); i++) {	
					JSONObject itemObj = serviceArr.optJSONObject(i);
					if(itemObj != null) {
						ReviewUserScoreItem itemInfo = new ReviewUserScoreItem(itemObj);
						initDataQ.reviewUserScoreItems.add(itemInfo);
					}
				}
			}
			intent.putExtra("extra_data1", initDataQ);
			intent.putExtra("extra_data2", status);
			startActivity(intent);

		}
		
		@Override
		public void jumpIntoHangTrackDetail() {
			if(mOrderBaseInfo != null) {
				Bundle bundle = new Bundle();
				bundle.putString("extra_data1", mOrderBaseInfo.serviceOrderId);
				startActivity(HangTrackDetailActivity.class, bundle);
			}
		}
		
		
	};

	@Override
	public void onProcessFailResult(IRequest request, IResponse response) {
		// Network failures fall back to the local database. A failed base-info fetch also loads
		// the action list and the template detail from the database directly.
		super.onProcessFailResult(request, response);
		
		if(OrderRequestSetting.QUERY_TRACK_LIST == request.getActionId()) {
			requestTrackInfoData(true);	
		}else if(OrderRequestSetting.QUERY_ORDER_BASE_INFO == request.getActionId()) {
			requestBaseInfoData(true);
			requestActionList(true);		
			requestTemplateDetailDataDb();
		}else if(OrderRequestSetting.QUERY_ORDER_DETAIL == request.getActionId()) {
			requestTemplateDetailDataDb();
		}else if(OrderRequestSetting.QUERY_ACTION_FORMS == request.getActionId()) {
			requestActionList(true);		
		}
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Bundle bundle = intent.getExtras();
		if(bundle != null) {
			// Reloads only when extra_data1 is 0, which is also the value read when the key is
			// missing.
			int entryType = bundle.getInt("extra_data1");
			if(entryType == 0) { //推送工单进入
				setLoadingDialogMessage(R.string.loading);
				showLoadingDialog();
				requestBaseInfoData(false);
				requestTrackInfoData(false);
			}
		}
	}

	/**
	 * 
	 * @param code			提交结果
	 * @param isPaidService	是否从缴费跳转过来
	 */
	private void dealForSubmitCallBack(int code, boolean isPaidService) {
		// The flag is sticky: a later failing code never clears it.
		mHasSubmitedDataSuccess = mHasSubmitedDataSuccess || (code == 0);
		
		if(mHasSubmitedDataSuccess) {
			if(mActionTypesView != null) {
				mActionTypesView.setVisibility(View.GONE);
			}
			findViewById(R.id.special_info).setVisibility(View.GONE);
		}
		
		if(code == 0) {
			// After a successful take, the right button reloads this order so it can be handled
			// now, and the left button returns to the pending list to take more.
			if("TAKE_ORDER".equals(mActionTypesView.getSelectedActionType())) {//接单成功后提示用户继续接单或立即处理
				new JallatroAlertDialog.Builder(OrderInfoActivity.this)
				.content(R.string.order_take_success)
				.lbtn(R.string.order_continue_take_oredr)
				.rbtn(R.string.order_immediate_deal)
				.listener(new OnDailogListener() {
					public void onPositiveButton() {
						setLoadingDialogMessage(R.string.loading);
						showLoadingDialog();
						requestBaseInfoData(false);
						requestTrackInfoData(false);
					}

					public void onNegativeButton() {
						backToPenddingListWithId();
					}
				}).isCancelable(false).isRBtnTxtBold(true).build().show();
				
			}else if("ACTION_ADD_TEAMWORK".equals(mActionTypesView.getSelectedActionCode()) || isPaidService) {//添加协同人成功后或缴费返回后重新加载工单详情
				// Adding a teamwork helper, or coming back from payment, reloads the order;
				// storing the flag lets the base-info render reopen payment while the order is
				// still unpaid.
				mIsPaidService = isPaidService;
				setLoadingDialogMessage(R.string.loading);
				showLoadingDialog();
				requestBaseInfoData(false);
				requestTrackInfoData(false);	
			}else {//其他方式统一成功后返回时刷新工单列表
				backToPenddingListWithId();
			}		
		}else if(OrderProcessorV2.ORDER_BE_DEALED_CODE == code) {//工单已经被处理
			backToPenddingListWithId();
		}
	}
	
	/**
	 * Sends the pending-list refresh notice for this order id, then closes the screen.
	 */
	private void backToPenddingListWithId() {
		notifyUpdatePendingOrder(mOrderBaseInfo.serviceOrderId);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		//提交数据后点击返回按钮后处理逻辑
		if(mHasSubmitedDataSuccess) {
			backToPenddingListWithId();
		}else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(mHandler != null) {
			// Stops the countdown, so no tick updates the tip after the activity is destroyed.
			mHandler.removeMessages(0);
		}
	}

	@Override
	public void loadFinishCallBackToAct(boolean hasView, TemplateViewInfo info) {
		// hasView decides whether the detail block shows; the special block stays hidden unless
		// the order category is 4 or 6 and the template reported a view info.
		findViewById(R.id.detail_info).setVisibility(hasView ? View.VISIBLE : View.GONE);
		LinearLayout specialInfo = (LinearLayout) findViewById(R.id.special_info);
		specialInfo.setVisibility(View.GONE);
		
		if(mOrderBaseInfo != null && (4 == mOrderBaseInfo.categoryId || 6 == mOrderBaseInfo.categoryId) && info != null){
			specialInfo.setVisibility(View.VISIBLE);
			
			((TextView)findViewById(R.id.special_name)).setText(info.title);
			TextView patrolOrDeviceTv = (TextView)findViewById(R.id.special_desc);
			
			if(info.attrValue != null && info.attrValue instanceof AttrValueH) {
				patrolOrDeviceTv.setText(((AttrValueH)info.attrValue).title);
				patrolOrDeviceTv.setTag(info);
				patrolOrDeviceTv.setOnClickListener(this);
				
				// After a successful handle submit on an order in the deal node, the patrol or
				// device screen opens on its own, through the same onClick path.
				if("NODE_DS_DEAL".equals(mOrderBaseInfo.resultCode) && mHasSubmitedDataSuccess//是从处理界面跳转回来
						&& "ACTION_HANDLE".equals(mActionTypesView.getSelectedActionCode())) {
					patrolOrDeviceTv.performClick();//跳转到巡更或者设备检查界面
					if(patrolOrDeviceTv.getTag() == null) show(R.string.order_patrol_device_id_null);
				}
			}else {
				// Clearing the tag makes taps on the label do nothing.
				patrolOrDeviceTv.setTag(null);
				patrolOrDeviceTv.setText(null);
			}
		}
	}

	@Override
	public void callBackChooseAction(final WarpOrderActionFromInfoV2 info) {
		Logger.d(OrderInfoActivity.class.getName(), info.actionCode + " " + info.actionName + " " + info.writableNums);
		// Undo opens its own screen for a result; a take on a score order first checks the staff's
		// limits; every other action goes to actionNextOper.
		if("ACTION_UNDO".equals(info.actionCode)) {
			Intent in = new Intent(this, OrderUndoActivity.class);
			in.putExtra(OrderInfoActivity.ORDER_INFO_EXTRA, mOrderBaseInfo);
			startActivityForResult(in, UNDO_ORDER_NEED_REFRESH);
		} else if (mOrderBaseInfo != null && mOrderBaseInfo.scoreFlag > 0 && "TAKE_ORDER".equals(info.actionType)) {
			// 需要校验是否能够接单
			requestStaffPendingOrderNums(new SimpleResponseListener() {
				@SuppressWarnings("unchecked")
				@Override
				protected void success(IRequest request, IResponse response) {
					dismissLoadingDialog();
					HashMap<String, Object> result = (HashMap<String, Object>) response.getResultData();
					// A positive scoreLimit blocks the take with a tip dialog; a missing key or
					// zero lets the action go on.
					if (result != null && result.containsKey("scoreLimit") && (int)(result.get("scoreLimit")) > 0) {
						new JallatroAlertDialog.Builder(OrderInfoActivity.this)
						.title(R.string.tips)
						.content(R.string.order_cannot_take_order_tip)
						.rbtn(R.string.ok)
						.build().show();
					} else {
						actionNextOper(info);
					}
				}
				
				@Override
				protected void fail(IRequest request, String resultDesc) {
					dismissLoadingDialog();
					show(resultDesc);
				}
			});

		} else {
			actionNextOper(info);
		}
	}

	private void actionNextOper(WarpOrderActionFromInfoV2 info) {
		// Checks run in order: a handle on a paid-new order opens payment, actions with writable
		// fields open the handle form, a handle in the deal node checks teamwork first, and
		// anything else is submitted directly.
		if("ACTION_HANDLE".equals(info.actionCode) && "NODE_DS_PAID_NEW".equals(mOrderBaseInfo.resultCode)){
			Intent in = new Intent(this, OrderPayMethodActivity.class);
			startActivity(in);
		} else if(info.writableNums > 0) {
			Intent in = new Intent(this, HandleOrderActivity.class);
			in.putExtra("extra_data1", info);
			in.putExtra("extra_data2", mOrderBaseInfo);
			startActivityForResult(in, REQUEST_HANDLE_ORDER);
		} else if (mOrderBaseInfo.resultCode.equals("NODE_DS_DEAL") 
				&& info.actionCode.equals("ACTION_HANDLE")) {//处理工单，未处理时需要验证协同人是否完成
			
			setLoadingDialogCanelable(false);
			setLoadingDialogMessage(R.string.submiting);
			showLoadingDialog();
			
			HashMap<String, String> requestData = new HashMap<String, String>();
			requestData.put("organId", mOrderBaseInfo.organId);
			requestData.put("serviceOrderId",mOrderBaseInfo.serviceOrderId);
			requestData.put("local_actionCode", info.actionCode);
			processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.TEAMWORK_HANDLE_FINISH, requestData);
		} else {//直接向服务端提交选中的操作
			requestSubmitOrder(info.actionCode);
		}
	}

	private void requestSubmitOrder(String actionCode) {
		setLoadingDialogCanelable(false);
		setLoadingDialogMessage(R.string.submiting);
		showLoadingDialog();
		
		// The body is a JSON string with the organ, the order, the current user, the order's track
		// id and the action code; the reply comes back in the HANDLE_ORDER branch.
		mRequestData = new JSONObject();
		try {
			mRequestData.put("organId", mOrderBaseInfo.organId);
			mRequestData.put("serviceOrderId", mOrderBaseInfo.serviceOrderId);
			mRequestData.put("userId", UserInfoPreferences.getInstance().getUserId());
			mRequestData.put("trackId", mOrderBaseInfo.trackId);
			mRequestData.put("actionCode",actionCode);
			
			processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.HANDLE_ORDER, mRequestData.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新待办列表数据
	 * @param orderId : 更新的工单编号
	 */
	public static void notifyUpdatePendingOrder(String orderId){
		// Posts an order notice through RedDotManager carrying the order id as serviceId; it is
		// static, so it needs no activity instance.
		NotiyUiInfo info = new NotiyUiInfo("100700");
		info.serviceId = orderId;
		RedDotManager.notifyNewNoticeForOrder(info);
	}
	
	/**
	 * Countdown on the main looper. The message data holds the minute list and the start second;
	 * each tick finds the first level still ahead, shows the time left, and posts itself again one
	 * second later. Once every level has passed, the tip is hidden and the ticks stop.
	 */
	final Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			
			Bundle data = msg.getData();
			String[] otConfs = data.getStringArray("extra_data1");
			long trackBeginTime = data.getLong("extra_data2");
			long curTime = System.currentTimeMillis() / 1000;
			
			boolean hasShow = false;
			for (int i = 0; i < otConfs.length; i++) {
				// A non-numeric entry throws NumberFormatException here.
				int intervalMinute = Integer.valueOf(otConfs[i]);
				// Example: start 10,000 s, conf "30,60", now 11,000 s. Level 1 ends at 11,800, so
				// the diff of 800 gives 0 h 13 min 20 s, shown as "距离1级超时还有13分20秒"; zero parts are
				// left out.
				long timeoutTimestemp = trackBeginTime + intervalMinute * 60;
				long diffTime = timeoutTimestemp - curTime;
				if(diffTime > 0) {//未超时
					hasShow = true;
					
					int hour = (int) (diffTime / 60 / 60);
					int minute = (int) ((diffTime - hour * 60 * 60) / 60);
					int second = (int) (diffTime - hour * 60 * 60 - minute * 60);
					
					StringBuilder tipSb = new StringBuilder();
					tipSb.append("距离").append(i + 1).append("级超时还有");
					if(hour > 0) tipSb.append(hour).append("时");
					if(minute > 0) tipSb.append(minute).append("分");
					if(second > 0) tipSb.append(second).append("秒");
					
					mTimeoutTipTv.setVisibility(View.VISIBLE);
					mTimeoutTipTv.setText(tipSb);
					break;
				}
			}
			
			if(hasShow) {
				// The new message keeps the same what and data, so removeMessages(0) in onDestroy
				// and the reset on base-info reload still find it.
				Message newMsg = obtainMessage(msg.what);
				newMsg.setData(data);
				sendMessageDelayed(newMsg, 1000);
			}else {
				mTimeoutTipTv.setVisibility(View.GONE);
			}
		};
	};

}
