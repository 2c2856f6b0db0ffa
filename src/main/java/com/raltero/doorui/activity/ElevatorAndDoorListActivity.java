/*
 * Shows door and elevator tabs in a pager and opens a chosen AccessInfo through the door API, with
 * this activity acting as the open-result listener. The activity forwards its lifecycle to the
 * API: regist in onCreate, onResume and onPause, and unRegist in onDestroy. Open progress appears
 * as a loading dialog and toasts. On success it plays sound and vibration, or shows a QR code
 * dialog for 2D-code doors, and every result code then goes to ResponseHandlerManager.
 */
package com.raltero.doorui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.doorui.R;
import com.raltero.doorui.adapter.EleAndDoorPagerAdapter;
import com.raltero.doorui.utils.DoorVoicePlayer;
import com.raltero.doorui.view.dialog.TwoDCodeDoorDialog;
import com.raltero.doorui.view.others.PagerSlidingTabStrip;
import com.raltero.doorui.view.others.ScrollViewPager;
import com.raltero.open.door.ResponseHandlerManager;
import com.raltero.open.door.SegiDoorSystemManager;
import com.raltero.open.door.beans.AccessInfo;
import com.raltero.open.door.beans.DoorInfo;
import com.raltero.open.door.beans.TwoDCodeDoorInfo;
import com.raltero.open.door.enums.DoorCategory;
import com.raltero.open.door.interfaces.OpenResultListener;
import com.raltero.open.door.interfaces.PreferencesManager;
import com.raltero.open.door.interfaces.SegiOpenDoorAPI;
import com.raltero.open.door.utils.LocalLog;

import java.util.ArrayList;
import java.util.List;

/**
 * @类名 ElevatorAndDoorListActivity
 * @功能描述 电梯与开门分页
 */
public class ElevatorAndDoorListActivity extends AbstractDoorActivity implements
		View.OnClickListener, OpenResultListener {
	private Button leftBtn;
	private Button rightBtn;

	private ScrollViewPager mViewPager;

	private PagerSlidingTabStrip mPagerTabStrip;
	private List<String> mTitleList = new ArrayList<String>();
	public PreferencesManager preferencesManager;
	/**
	 * Created during field initialisation, before onCreate, with one API object per activity
	 * instance.
	 */
	final SegiOpenDoorAPI api = SegiDoorSystemManager.createSegiDoorAPI();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doorlib_elevator_and_doors_list);
		leftBtn = (Button) findViewById(R.id.LButton);
		leftBtn.setOnClickListener(this);
		rightBtn = (Button) findViewById(R.id.RButton);
		rightBtn.setText(getResources().getString(R.string.open_door_sound1));
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setTextColor(getResources().getColor(R.color.gray1));
		rightBtn.setOnClickListener(this);
		TextView centerTitle = (TextView) findViewById(R.id.title);
		centerTitle.setText(R.string.open_door);
	
		mViewPager = (ScrollViewPager) findViewById(R.id.elevator_and_door_pager);
		mPagerTabStrip = (PagerSlidingTabStrip)findViewById(R.id.tabs_pager_sliding_strip);

		// The order of entries sets the tab order: index 0 is doors and index 1 is elevators, so
		// setCurrentItem(0) opens on doors.
		mTitleList.add(getString(R.string.door));
		mTitleList.add(getString(R.string.elevator));
		EleAndDoorPagerAdapter mPagerAdapter = new EleAndDoorPagerAdapter(
				getSupportFragmentManager(), this, mTitleList);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setCurrentItem(0);
		mPagerTabStrip.setViewPager(mViewPager);
		
        api.regist(this);

		preferencesManager = SegiDoorSystemManager.getPreferencesManager();
		 // This dialog stays up until dismissDialog is called; within this class only
		 // afterOpenResult does that.
		 showLoadingDialog(getString(R.string.loading));
	}

	@Override
	protected void onResume() {
		super.onResume();
		api.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		api.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters from the API before the activity is torn down, matching regist in onCreate.
		api.unRegist();
		LocalLog.getInstance().log("退出开门系统");
		super.onDestroy();
	}
	
	@Override
	protected void doorIntentData(String userId, String mCommunityId,
			String cookies, String token) {

	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.LButton) {
			finish();
		} else if (viewId == R.id.RButton) {
			Intent intent = new Intent(ElevatorAndDoorListActivity.this,
					OpenDoorAlarmSettingActivity.class);

			startActivity(intent);
		}

	}

	@Override
	public FrameLayout getADView() {

		return null;
	}

	/**
	 * 打开门禁
	 * 
	 * @param door
	 */
	public void openDoor(AccessInfo door) {
		if (door != null) {
			// Service type 2 opens the door with the token, and any other value uses cookies. Both
			// credentials are read from preferences on each call, not from the cached
			// getCookies/getToken values.
			if(SegiDoorSystemManager.getPreferencesManager().getServiceType() == 2){
				api.openDoorByToken(door.toDoorInfo(), this, getDoorUserId(),
						getCommunityId(), 
						SegiDoorSystemManager.getPreferencesManager().getToken());
			}else{
				api.openDoorByCookie(door.toDoorInfo(), this, getDoorUserId(),
						getCommunityId(), 
						SegiDoorSystemManager.getPreferencesManager().getCookies());
			}
	
		}
	}

	@Override
	public void beforeOpen(DoorInfo doorInfo, String source) {
		showLoadingDialog(getString(R.string.opening_door));
	}

	@Override
	public void updateProgress(DoorInfo doorInfo, String source) {
		Toast.makeText(ElevatorAndDoorListActivity.this, source,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void afterOpenResult(DoorInfo doorInfo, String source, int result) {
		dismissDialog();
		// Result 1 means success; any other value shows the source text as a toast.
		if (result == 1) {
			// 2D-code doors get no sound or vibration. Instead their data, cast to
			// TwoDCodeDoorInfo, is shown as a code dialog.
			if (doorInfo.getDoorCategory() != DoorCategory.UHOME_2DCODE) {
				showOpenSucceedVoiceAndVibrator(true, true);
			} else {
				showOpenSucceedVoiceAndVibrator(false, false);
				// 弹出二维码
				TwoDCodeDoorDialog mScanDialog = new TwoDCodeDoorDialog(this,
						((TwoDCodeDoorInfo) doorInfo.getData()).toCodeString(),
						doorInfo.getDoorStr());
				mScanDialog.show();
				// Not cancelable, so the back key does not close the code dialog.
				mScanDialog.setCancelable(false);

			}
		} else {
			Toast.makeText(ElevatorAndDoorListActivity.this, source,
					Toast.LENGTH_SHORT).show();
		}
		// Runs for every result, whether success or failure.
		ResponseHandlerManager.initInstance().responseHandler(result);
	}
	
	/**
	 * 开门成功后播放的声音或者震动
	 */
	public void showOpenSucceedVoiceAndVibrator(boolean plarVoice, boolean isPlayVibrator) {

		// Each effect needs both the caller's flag and the user's preference; for example,
		// playVoice true with voice turned off in preferences plays nothing.
		if (plarVoice && preferencesManager.isVoiceOpen()) {
			int openDoorSound = preferencesManager.getOpenDoorSound();
			DoorVoicePlayer.playOpenDoorSucVoice(this,
					openDoorSound);
		}
		if (isPlayVibrator && preferencesManager.isVibratorOpen()) {
			
			// Vibrates for 1000 ms.
			getVibrator().vibrate(1 * 1000);// 设置震动的时间
			
		}
	}

	/**
	 * Hides the tabs and their shadow and turns off pager scrolling, which locks the screen on the
	 * current page.
	 */
	public void hindPagerTabStrip(){
		mPagerTabStrip.setVisibility(View.GONE);
		mViewPager.setScanScroll(false);
		findViewById(R.id.tabs_shadow_iv).setVisibility(View.GONE);
	}
}
