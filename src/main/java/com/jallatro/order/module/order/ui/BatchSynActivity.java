/*
 * Fetches detail data for a batch of selected orders and marks them cached, while a non-cancelable
 * progress dialog tracks the requests. Showing the dialog in initDatas fires its show listener,
 * which reads the orders from the launch intent and first opens an upload screen; that screen's
 * result, handled in onActivityResult, starts the sync. Orders are split into groups of up to
 * twenty that share one organId, and each group becomes four requests. Groups run one after
 * another, while a group's four requests run concurrently. Cancel, any failure and completion all
 * go through backToPendingActivity, which finishes the screen once with RESULT_OK.
 */
package com.jallatro.order.module.order.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.logic.OrderProcessorV2;
import com.jallatro.order.module.order.model.OrderInfoV2;
import com.jallatro.order.module.order.view.dialog.CustomSynchronizeProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BatchSynActivity extends BaseActivity
{
	/**
	 * Request code used by both launch helpers, so the caller can recognise this screen's result.
	 */
	public final static int SYN_DATA_REQ_CODE = 0x8456;
	
	private static final int mMaxCountOneRequest = 20;// 一次最大请求20个工单
	
	private List<OrderInfoV2> mAllSelectedOrders;
	
	private CustomSynchronizeProgressDialog mSynchronizeDialog;
	
	/**
	 * Holds one inner list per order group with that group's outstanding requests. An entry is
	 * removed when its response succeeds, and a null list means the sync was cancelled.
	 */
	private ArrayList<ArrayList<IRequest>> mSynchronizeRequests;
	
	/**
	 * Set by the first call to backToPendingActivity so that later responses or failures cannot
	 * finish the screen a second time.
	 */
	private boolean mHasBack = false;
	
	public static void goIntoBatchSyncActivity(Activity act, ArrayList<OrderInfoV2> orderData)
    {
    	Intent in = new Intent(act, BatchSynActivity.class);
    	in.putParcelableArrayListExtra("extra_data1", orderData);
      	act.startActivityForResult(in, SYN_DATA_REQ_CODE);
    }
	
	public static void goIntoBatchSyncActivity(Fragment fragment, ArrayList<OrderInfoV2> orderData)
    {
    	Intent in = new Intent(fragment.getContext(), BatchSynActivity.class);
    	in.putParcelableArrayListExtra("extra_data1", orderData);
      	fragment.startActivityForResult(in, SYN_DATA_REQ_CODE);
    }
	
	@Override
	protected void requestedOrientation()
	{
		
	}
	
	@Override
	protected int bindLayoutId()
	{
		return 0;
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		mSynchronizeDialog = new CustomSynchronizeProgressDialog(this, new CustomSynchronizeProgressDialog.ProgressDialogListener()
		{

			@Override
			public void onCancel()
			{
				// With the queue cleared and nulled, responses still in flight find no group.
				// managerSynchronizeRequests then returns false and they fall through to the
				// guarded exit.
				if(mSynchronizeRequests != null){
					mSynchronizeRequests.clear();
					mSynchronizeRequests = null;
				}
				backToPendingActivity();
			}
		});
		mSynchronizeDialog.setCancelable(false);
	}

	@Override
	protected void initEvents()
	{
		mSynchronizeDialog.setOnShowListener(new DialogInterface.OnShowListener()
		{	
			@Override
			public void onShow(DialogInterface dialog)
			{
				if(getIntent().getExtras() != null){
					mAllSelectedOrders =  getIntent().getExtras().getParcelableArrayList("extra_data1");
	            } 
				
				// Orders are read only when the dialog appears. An empty or absent list ends the
				// screen without sending any request.
				if(mAllSelectedOrders != null && mAllSelectedOrders.size() > 0){
					UploadDataActivity.goIntoUploadDataActivity(BatchSynActivity.this, false, false, true, mAllSelectedOrders);
				}else{
					backToPendingActivity();
				}
			}
		});
	}

	@Override
	protected void initDatas()
	{
		mSynchronizeDialog.show();
	}
	
	private void startRequstSyncOrder(){
		if( getOneGroupOrders() && mSynchronizeRequests != null && mSynchronizeRequests.size() > 0){
			// Each group holds four requests and each success adds one step. For example, 45
			// orders with one organId form groups of 20, 20 and 5, giving a maximum of 12.
			mSynchronizeDialog.setMax(mSynchronizeRequests.size() * 4);
			// A null argument makes the manager send the first group's requests.
			managerSynchronizeRequests(null);
		}
	}
	
	/**
	 * Needs a non-empty mAllSelectedOrders, since it reads element 0. It removes the orders it
	 * groups from that list and recurses until the list is empty, so the recursion depth equals
	 * the number of groups. It always returns true.
	 */
	private boolean getOneGroupOrders(){
		List<OrderInfoV2> orderGroup = new ArrayList<OrderInfoV2>();
		Iterator<OrderInfoV2> it = mAllSelectedOrders.iterator();
		String organId = mAllSelectedOrders.get(0).organId;
		// Orders with another organId are skipped and left for a later pass; for example, organIds
		// A, B, A give groups [A, A] and then [B].
		while(it.hasNext()){
			OrderInfoV2 item = it.next();
			if(item.organId.equals(organId))
			{
				orderGroup.add(item);
				it.remove();
				if(orderGroup.size() == mMaxCountOneRequest){
					break;
				}
			}	
		}
		
		//生成待请求的对象
		if(orderGroup.size() > 0){
			initRequestParams(orderGroup);
		}
		
		if(mAllSelectedOrders != null && mAllSelectedOrders.size() > 0){
			getOneGroupOrders();
		}
		
		return true;
	}

	private void initRequestParams( List<OrderInfoV2> groupOrders){
		if(mSynchronizeRequests == null){
			mSynchronizeRequests = new ArrayList<ArrayList<IRequest>>();
		}
		
		HashMap<String, String> requestData = new HashMap<String, String>();
		requestData.put("organId", groupOrders.get(0).organId);
		
    	StringBuilder orderIdStr = new StringBuilder();
    	// Ids are joined with commas and no trailing comma; for example, orders 11, 12 and 13 give
    	// "11,12,13".
    	int i = 0, size = groupOrders.size();
    	for(OrderInfoV2 item : groupOrders)
    	{
    		orderIdStr.append(item.serviceOrderId);
    		if(i != size - 1)
    		{
    			orderIdStr.append(",");
    		}
    		i++;
    	}
    	requestData.put("serviceOrderIds", orderIdStr.toString());
    	
    	// All four requests share one data map, which later lets whichever request returns last
    	// supply the group's serviceOrderIds.
    	ArrayList<IRequest> oneGroupRequestList = new ArrayList<IRequest>();
    	//工单操作详情
    	IRequest detailRequest = createRequest(OrderRequestSetting.BATCH_GET_ORDER_DETAIL, requestData);
		oneGroupRequestList.add(detailRequest);
		
		//获取工单基本信息
		IRequest baseRequest = createRequest(OrderRequestSetting.BATCH_GET_ORDER_BASE_INFO, requestData);
		oneGroupRequestList.add(baseRequest);
		
		//获取工单跟踪表数
    	IRequest trackRequest = createRequest(OrderRequestSetting.BATCH_GET_TRACK_LIST, requestData);
		oneGroupRequestList.add(trackRequest);
		
		//获取工单操作表单
		IRequest actionRequest = createRequest(OrderRequestSetting.BATCH_GET_ACTION_FORMS, requestData);
		oneGroupRequestList.add(actionRequest);
		
		mSynchronizeRequests.add(oneGroupRequestList);
	}
	
	/**
	 * Returns true while a group is in flight, and false once no group is left or the queue is
	 * null. With a null request it sends every request of the first non-empty group. Otherwise it
	 * finds the returned request in that group, removes it and advances the progress.
	 */
	private boolean managerSynchronizeRequests(IRequest request){
		
		boolean isProcess = false;
		if(mSynchronizeRequests != null){
			Iterator<ArrayList<IRequest>> it = mSynchronizeRequests.iterator();
			while (it.hasNext())
			{
				ArrayList<IRequest> itemList = it.next();
				
				if(itemList.size() > 0){
					// 第一次进来，发出并发请求，其余次直接移除已返回的请求
					Iterator<IRequest> itemIt = itemList.iterator();
					if(request == null){
						while(itemIt.hasNext()){
							processNetAction(OrderProcessorV2.getInstance(), itemIt.next());
						}
						isProcess = true;
						break;
					}else{
						while(itemIt.hasNext()){
							IRequest item = itemIt.next();
							// This is an identity comparison, so the callback must hand back the
							// same IRequest object that was sent.
							if(item == request){
								itemIt.remove();
								mSynchronizeDialog.setProgress(mSynchronizeDialog.getProgress()+1);
								break;
							}
						}
						//移除数据后,若还有请求，则等待它们返回才驱动下一个
						if(itemList.size() > 0){
							isProcess = true;
							break;
						}else{
							/*
							 * 当该组工单的请求全部返回了，则更新本次请求的工单为已缓存，
							 * 并继续发出下一组请求
							 */
							//缓存状态更新
							HashMap<String, String> params = new HashMap<String, String>();
							// Every request of the finished group carries the shared map, so its
							// serviceOrderIds marks exactly that group's orders as cached in the
							// local database.
							params.put("serviceOrderIds", (String)((HashMap<String, String>) request.getRequestData()).get("serviceOrderIds"));
							params.put("cache", "1");
							processLocalAction(OrderProcessorV2.getInstance(), OrderRequestSetting.UPDATE_ORDER_CACHESTATUS_DB, params);
							// Clearing the request lets the loop go on to the next non-empty group
							// and send it as on the first call. Emptied groups stay in the list
							// and are skipped by the size check.
							request = null;
						}
					}
				}
			}
		}
		
		return isProcess;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A null data intent, or any other request code, is ignored and leaves the dialog showing.
		// A result_flag of -2 ends the screen; a missing flag defaults to 0 and starts the sync.
		if(requestCode == 1){
			if(data != null){
				if(data.getIntExtra("result_flag", 0) != -2){
					startRequstSyncOrder();
				}else{
					backToPendingActivity();
					show("网络请求失败");
				}
			}
		}
	}

	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response)
	{
		// A false return means every group has finished or the queue was cancelled. Both cases end
		// the screen here, as does an error code: its request stays in its group, so that group's
		// orders are never marked cached.
		if((OrderRequestSetting.BATCH_GET_ORDER_BASE_INFO == request.getActionId() 
				|| OrderRequestSetting.BATCH_GET_ORDER_DETAIL == request.getActionId() 
					|| OrderRequestSetting.BATCH_GET_TRACK_LIST == request.getActionId() 
						|| OrderRequestSetting.BATCH_GET_ACTION_FORMS == request.getActionId())
				&& (response.getResultCode() != 0 || !managerSynchronizeRequests(request)))
		{
			show(response.getResultDesc());
			backToPendingActivity();
		}
	}

	@Override
	public void onProcessFailResult(IRequest request, IResponse response)
	{
		// A group's requests are in flight at the same time, so once the first failure has ended
		// the screen the rest are ignored.
		if(!mHasBack)
		{
			super.onProcessFailResult(request, response);
			backToPendingActivity();
		}
	}
	
	private void backToPendingActivity(){
		if(!mHasBack)
		{
			// Set before finishing so that the cancel, failure and completion paths can all call
			// this without finishing twice.
			mHasBack = true;
			if(mSynchronizeDialog != null)
			{
				mSynchronizeDialog.dismiss();
			}
			// RESULT_OK is returned on every path, including failure and cancel, so the caller
			// cannot tell them apart by the result code.
			setResult(RESULT_OK);
			finish();
		}
	}

}
