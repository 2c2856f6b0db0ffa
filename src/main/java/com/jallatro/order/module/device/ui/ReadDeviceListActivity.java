/*
 * Shows the devices of one inspection plan detail as a grid and narrows them by building, unit,
 * floor and read state. Intent extras supply the order id, the plan detail id and whether items
 * may be handled. On start it either opens the upload screen when online or queries the local
 * database at once, and it loads building data from the database with a network fallback. Each
 * filter checkbox opens a DeviceSelectorPopupWindow with a type from 1 to 4, and the choice comes
 * back through callBack, which stores it in the mChoosed fields and runs a new database query
 * using all four. Tapping a device opens DeviceModelActivity, and a finished result marks that
 * item done in place.
 */
package com.jallatro.order.module.device.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.log.Logger;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.NetworkUtils;
import com.framework.view.dialog.listener.OnDailogListener;
import com.framework.view.dialog.model.IdStringInfo;
import com.framework.view.scroll.NoScrollGridView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.base.view.dialog.JallatroAlertDialog;
import com.jallatro.order.R;
import com.jallatro.order.module.device.action.DeviceSetting;
import com.jallatro.order.module.device.logic.DeviceProcessor;
import com.jallatro.order.module.device.model.DeviceInfo;
import com.jallatro.order.module.device.view.DeviceSelectorPopupWindow;
import com.jallatro.order.module.order.provider.UploadDbAdapter;
import com.jallatro.order.module.order.ui.UploadDataActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：巡检列表界面
 * 功能：记录设备巡检列表，,整栋，单元，楼层，过滤已抄表等
 */
public class ReadDeviceListActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DeviceSelectorPopupWindow.CallBackListener {

	private NoScrollGridView mGridView;
	private DeviceAdapter mDeviceAdapter;
	private ArrayList<DeviceInfo> mDeviceInfos;
	private String mOrderId;
	private String mPlanDetailId;
	/**
	 * Starts true, but initDatas replaces it with the extra, which reads false when that key is
	 * absent.
	 */
	private boolean mCanDeal=true;
	
	/**
	 * mBuildData is filled from the building-info result, and mFileterData always holds the three
	 * fixed entries built in initFileterData.
	 */
	private ArrayList<IdStringInfo> mBuildData,mFileterData;
	/**
	 * Both maps are keyed by building id, so the unit and floor popups can show only entries of
	 * the chosen building.
	 */
	private HashMap<Integer,ArrayList<IdStringInfo>> mUnitData,mFloorData;
	private CheckBox mBuildType,mUnitType,mFloorType,mFileterType;
	/**
	 * The four choices start at 0 while nothing is chosen, and every local query sends all of
	 * them.
	 */
	private int mChoosedBuildId;
	private int mChoosedUnitId;
	private int mChoosedFloor;
	private int mChoosedFileterId;
	
	@Override
	protected int bindLayoutId() {
		return R.layout.device_read_list_activity;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mGridView = (NoScrollGridView) findViewById(R.id.list);
		((TextView) findViewById(R.id.title)).setText(R.string.device_patrol_list_title2);
		mBuildType = (CheckBox) findViewById(R.id.buildType);
    	mUnitType = (CheckBox) findViewById(R.id.unitType);
    	mFloorType = (CheckBox) findViewById(R.id.floorType);
    	mFileterType = (CheckBox) findViewById(R.id.fileterType);
	}
	
	@Override
	protected void initEvents() {
		findViewById(R.id.LButton).setOnClickListener(this);
		mBuildType.setOnCheckedChangeListener(this);
		mUnitType.setOnCheckedChangeListener(this);
		mFloorType.setOnCheckedChangeListener(this);
		mFileterType.setOnCheckedChangeListener(this);
	}

	@Override
	protected void initDatas() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			mDeviceInfos = new ArrayList<DeviceInfo>();
			mDeviceAdapter = new DeviceAdapter(this, mDeviceInfos,R.layout.device_read_item); 
			mGridView.setAdapter(mDeviceAdapter);
			
			mOrderId = bundle.getString("extra_data1");
			mPlanDetailId = bundle.getString("extra_data2");
			mCanDeal = bundle.getBoolean("extra_data3");
			// Saves the plan detail id in shared preferences so other code reading
			// CommonPreferences sees the current plan.
			CommonPreferences.getInstance().setPlanDetailId(mPlanDetailId);
			// The dialog stays up until a database list result or a building-info result dismisses
			// it.
			createLoadingDialog(false, R.string.loading);
			showLoadingDialog();
			if(NetworkUtils.isAvailableInternet(this)){
				// Online, this opens the upload screen and does not query the list here.
				UploadDataActivity.goIntoUploadDataActivity(this, false, true, true, mOrderId, 4);
			}else{
				// Offline, the filtered list is read from the local database straight away.
				requestScreeningData();
			}
			// Building, unit and floor lists come from the database first, and
			// onProcessSuccessResult falls back to the server when that gives nothing.
			processLocalAction(DeviceProcessor.getInstance(), DeviceSetting.GET_BUILD_INFO_DB, CommonPreferences.getInstance().getOrderCommunityId());
			initFileterData();
		}
	}
	
	//get device list from server
	private void requestDeviceList() {
		// Asks for the whole list in one page (page 1, length 10000) and sends the JSON as a
		// string under "requestJson". On a JSON error no callback will arrive, so the dialog is
		// dismissed here.
		try {
			showLoadingDialog();
			JSONObject requestJson = new JSONObject();
			requestJson.put("code", "getEquipmentListsByPlanId");
			requestJson.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
			requestJson.put("planDetailId", mPlanDetailId);
			requestJson.put("pageNo", 1);
			requestJson.put("pageLength", 10000);
			HashMap<String,String> requestData = new HashMap<String,String>();
			requestData.put("requestJson", requestJson.toString());
			processNetAction(DeviceProcessor.getInstance(), DeviceSetting.DEVICE_LIST,requestData);
		} catch (JSONException e) {
			e.printStackTrace();
			dismissLoadingDialog();
		}
	}
	
	private void requestScreeningData() {
		// Without a plan detail id nothing is queried. The id must be numeric, because parseInt
		// throws on other text.
		if(!TextUtils.isEmpty(mPlanDetailId)){
			HashMap<String, Integer> requestData = new HashMap<String, Integer>();
			requestData.put("planDetailId", Integer.parseInt(mPlanDetailId));
			requestData.put("buildId", mChoosedBuildId);
			requestData.put("unitId", mChoosedUnitId);
			requestData.put("floor", mChoosedFloor);
			requestData.put("fileterId", mChoosedFileterId);
			processLocalAction(DeviceProcessor.getInstance(), DeviceSetting.DEVICE_LIST_SEARCH_DB, requestData);
		}
	}
	
	private void initFileterData(){
		// The ids "0", "1" and "2" are parsed back into mChoosedFileterId, and onActivityResult
		// treats 1 as the filter that hides finished items.
		mFileterData = new ArrayList<IdStringInfo>();
		IdStringInfo idStringInfo = new IdStringInfo();
		idStringInfo.id = "0";
		idStringInfo.name = "全部";
		
		IdStringInfo idStringInfo2 = new IdStringInfo();
		idStringInfo2.id = "1";
		idStringInfo2.name = "未抄表";
		
		IdStringInfo idStringInfo3 = new IdStringInfo();
		idStringInfo3.id = "2";
		idStringInfo3.name = "已抄表";
		
		mFileterData.add(idStringInfo);
		mFileterData.add(idStringInfo2);
		mFileterData.add(idStringInfo3);
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.LButton) {
			// Closes only when no upload prompt was shown. When the prompt is shown, its buttons
			// decide.
			if(!isNeedUploadOfflineData()){
				finish();
			}
		}else if ((R.id.bg == id) && (v.getTag() != null)) {
			DeviceInfo info = (DeviceInfo) v.getTag(R.id.bg);
			// Items without an instance id cannot be opened, so the tap is ignored.
			if (!TextUtils.isEmpty(info.equipmentDtInstId)) {
				Intent in = new Intent(this, DeviceModelActivity.class);
				in.putExtra("extra_data1", info.equipmentDtInstId);
				in.putExtra("extra_data2", "from_read_device_list");
				in.putExtra("extra_data3", mCanDeal);
				// 39320 is the request code that onActivityResult matches to update the tapped
				// item.
				startActivityForResult(in, 39320);
			}
		}
	}
	

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only checking opens a popup. The box is unchecked again when the popup reports no
		// choice.
		if(isChecked){
			final int id = buttonView.getId();
			if(id == R.id.buildType){
				new DeviceSelectorPopupWindow(this,mBuildData,1,this,mChoosedBuildId).showAsDropDownNew(buttonView);
			}else if(id == R.id.unitType){
				// Unit and floor lists depend on the chosen building, so with none chosen the box
				// is reverted and the user is told to pick a building first.
				if(mChoosedBuildId>0){
					new DeviceSelectorPopupWindow(this,mUnitData.get(mChoosedBuildId),2,this,mChoosedUnitId).showAsDropDownNew(buttonView);
				}else{
					buttonView.setChecked(false);
					show("请先选择楼栋");
				}
				
			}else if(id == R.id.floorType){
				if(mChoosedBuildId>0){
					new DeviceSelectorPopupWindow(this,mFloorData.get(mChoosedBuildId),3,this,mChoosedFloor).showAsDropDownNew(buttonView);
				}else{
					buttonView.setChecked(false);
					show("请先选择楼栋");
				}
				
			}else if(id == R.id.fileterType){
				new DeviceSelectorPopupWindow(this,mFileterData,4,this,mChoosedFileterId).showAsDropDownNew(buttonView);
			}
		}
	}
	
	@Override
	public void callBack(int type, IdStringInfo idStringInfo) {
		// A null idStringInfo means the popup closed without a choice, so its box is unchecked and
		// the filters stay as they were. Otherwise the label shows the name and the id, which must
		// be numeric, is stored before re-querying.
		switch (type) {
		case 1:
			if(idStringInfo==null){
				mBuildType.setChecked(false);
			}else{
				mBuildType.setText(idStringInfo.name);
				mChoosedBuildId = Integer.parseInt(idStringInfo.id);
				// Unit and floor are reset to 0 on a building change, so the query never pairs a
				// new building with a unit or floor from the previous one.
				mChoosedUnitId = 0;
				mChoosedFloor = 0;
				requestScreeningData();
			}
			break;
		case 2:
			if(idStringInfo==null){
				mUnitType.setChecked(false);
			}else{
				mUnitType.setText(idStringInfo.name);
				mChoosedUnitId = Integer.parseInt(idStringInfo.id);
				requestScreeningData();
			}
			break;
		case 3:
			if(idStringInfo==null){
				mFloorType.setChecked(false);
			}else{
				mFloorType.setText(idStringInfo.name);
				mChoosedFloor = Integer.parseInt(idStringInfo.id);
				requestScreeningData();
			}
			break;
		case 4:
			if(idStringInfo==null){
				mFileterType.setChecked(false);
			}else{
				mFileterType.setText(idStringInfo.name);
				mChoosedFileterId = Integer.parseInt(idStringInfo.id);
				requestScreeningData();
			}
			break;
		default:
			break;
		}
		
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// A finished device gets a non-empty dealTime, which makes the adapter draw it in the
			// done colours. Under filter 1 it is removed instead. The method returns right after,
			// so the loop does not go on over the changed list.
			if (39320 == requestCode) {
				String id = data.getExtras().getString("extra_data1");
				for (DeviceInfo item : mDeviceInfos) {
					if (item.equipmentDtInstId.equals(id)) {
						item.dealTime = "已完成";
						if(mChoosedFileterId==1){
							mDeviceInfos.remove(item);
						}
						mDeviceAdapter.notifyDataSetChanged();
						return;
					}
				}
				return;
			} else  if (1 == requestCode){
				if(data!=null){
					boolean needGoOn = data.getBooleanExtra("result_go_on", true);
					int flag = data.getIntExtra("result_flag", 0);
					if(needGoOn){
						if(flag==0 || 1 == flag){
							requestDeviceList();
						}else{
							requestScreeningData();
						}
					}else{
						finish();
					}
				}
			}
		}
	}

	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		// A database result always replaces the whole list, so an empty or null result shows an
		// empty grid.
		if(request.getActionId() == DeviceSetting.DEVICE_LIST_SEARCH_DB){
			dismissLoadingDialog();
			mDeviceInfos.clear();
			if (response.getResultData() != null) {
				ArrayList<DeviceInfo> tmp = (ArrayList<DeviceInfo>) response.getResultData();
				if (tmp.size() > 0) {
					mDeviceInfos.addAll(tmp);
				}
			}
			mDeviceAdapter.notifyDataSetChanged();
			// The empty view is attached only after the first result, so the empty message is not
			// shown while data is still loading.
			if (mGridView.getEmptyView() == null) {
				mGridView.setEmptyView(findViewById(R.id.list_empty));
			}
		}else if(request.getActionId()==DeviceSetting.DEVICE_LIST){
			// A server error is shown, but the local query runs either way, so the grid is still
			// refreshed from the database.
			if(response.getResultCode()!=0){
				show(response.getResultDesc());
			}
			requestScreeningData();
		}else if(request.getActionId()==DeviceSetting.GET_BUILD_INFO_DB || request.getActionId()==DeviceSetting.GET_BUILD_INFO){
    		dismissLoadingDialog();
    		if(response.getResultCode()!=0){
    			show(response.getResultDesc());
    		}
    		// When the database has no building info, the same data is requested from the server,
    		// and its result comes back through this branch.
    		if(request.getActionId()==DeviceSetting.GET_BUILD_INFO_DB && response.getResultData()==null){
    			HashMap<String, String> requestData = new HashMap<String, String>();
    			requestData.put("communityId", CommonPreferences.getInstance().getOrderCommunityId());
    			processNetAction(DeviceProcessor.getInstance(), DeviceSetting.GET_BUILD_INFO, requestData);
    		}
    		if(response.getResultData() != null){
    			SparseArray<Object> responseData = (SparseArray<Object>)response.getResultData();

    			// Expects keys 0, 1 and 2 for the building list, the unit map and the floor map. A
    			// smaller result leaves the earlier data unchanged.
    			if(responseData.size() > 2){
	    			mBuildData = (ArrayList<IdStringInfo>) responseData.get(0);
	    			mUnitData = (HashMap<Integer, ArrayList<IdStringInfo>>) responseData.get(1);
	    			mFloorData = (HashMap<Integer, ArrayList<IdStringInfo>>) responseData.get(2);
    			}
    		}
    	}
	}

	@Override
	public void onProcessFailResult(IRequest request, IResponse response) {
		super.onProcessFailResult(request, response);
		// A failed server fetch still falls back to the local database list.
		if(DeviceSetting.DEVICE_LIST == request.getActionId()){
			requestScreeningData();
		}
	};
	
	/**
	 * Binds each DeviceInfo to a grid cell and routes taps on the cell to the activity's onClick.
	 */
	class DeviceAdapter extends CommonAdapter<DeviceInfo>{

		public DeviceAdapter(Context context, List<DeviceInfo> mDatas,int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, DeviceInfo item, int position) {
			LinearLayout bg = (LinearLayout) helper.getView(R.id.bg);
			TextView addr = (TextView) helper.getView(R.id.addr);
			TextView name = (TextView) helper.getView(R.id.name);
			TextView code = (TextView) helper.getView(R.id.code_tv);
			TextView failUpload = (TextView) helper.getView(R.id.failUpload);
			
			addr.setText(item.address);
			name.setText(item.name);
			code.setText(item.code);
			
			// Only the value 1 shows the failed-upload marker.
			if(1 == item.isFailUpload){
				failUpload.setVisibility(View.VISIBLE);
			}else{
				failUpload.setVisibility(View.GONE);
			}
			
			// The tag key must match the one onClick reads back.
			bg.setTag(R.id.bg, item);
			bg.setOnClickListener(ReadDeviceListActivity.this);
			if (TextUtils.isEmpty(item.dealTime)) { // 未完成
				addr.setTextColor(findColor(R.color.gray1));
				name.setTextColor(findColor(R.color.gray2));
				code.setTextColor(findColor(R.color.gray2));
				bg.setBackgroundResource(R.drawable.bw_fill_c4_oval);
			} else {// 已完成
				addr.setTextColor(findColor(R.color.white));
				name.setTextColor(findColor(R.color.white));
				code.setTextColor(findColor(R.color.white));
				bg.setBackgroundResource(R.drawable.b1_fill_c4_oval);
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Logs every key event, not only Back.
		Logger.e(event.toString());
		// 获取按键编码
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& KeyEvent.ACTION_DOWN == event.getAction()) {
			// Consuming Back while the upload prompt is open keeps the activity open until a
			// button is chosen.
			if(isNeedUploadOfflineData()){
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * 判断是否需要上传离线数据
	 */
	private boolean isNeedUploadOfflineData(){
		// Pending data is checked only when items may be handled, an order id exists and the
		// network is up. Otherwise callers close the screen at once.
		if(mCanDeal && !TextUtils.isEmpty(mOrderId) && NetworkUtils.isAvailableInternet(this)){
			int count = UploadDbAdapter.getInstance().queryCountByOrder(mOrderId);
			// The prompt cannot be cancelled: confirming starts the upload screen, and declining
			// closes without uploading.
			if (count > 0) {
				((JallatroAlertDialog.Builder) new JallatroAlertDialog.Builder(this).content(R.string.need_upload_offline_data).lbtn(R.string.cancel)
						.rbtn(R.string.ok).listener(new OnDailogListener() {
							@Override
							public void onPositiveButton() {
								createLoadingDialog(false, R.string.uploading_offline_data);
								showLoadingDialog();
								UploadDataActivity.goIntoUploadDataActivity(ReadDeviceListActivity.this,false, false, false, mOrderId, 4);
							}

							@Override
							public void onNegativeButton() {
								finish();
							}
						}).isCancelable(false)).build().show();
				// true tells both callers not to close the screen themselves.
				return true;
			}
		}
		return false;
	}
	
}
