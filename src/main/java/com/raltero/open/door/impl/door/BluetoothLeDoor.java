/*
 * Opens a door over Bluetooth Low Energy with the BlueLockPub library. initDoor creates the
 * library instance that openDoor needs. openDoor registers one reused BleScanCallback and scans
 * for three seconds. When the scan finds the device whose id matches the door, the callback asks
 * the library to open it and stops the scan. The library's result codes become states for
 * onResponse, which notifies the listener, clears the door and removes the callback.
 */
package com.raltero.open.door.impl.door;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dh.bluelock.imp.BlueLockPubCallBackBase;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.pub.BlueLockPub;
import com.raltero.open.door.beans.DoorInfo;
import com.raltero.open.door.utils.MyLog;

/**
 * 低功耗蓝牙 BLE 实现
 */
@SuppressLint("NewApi")
public final class BluetoothLeDoor extends AbstractDoor{
	
	private BlueLockPub blueLockPub;
	
	private Context context;
	
	public BleScanCallback bleCallback;
	
	private boolean opening = false;

	@Override
	public void onDestroy() {
		
		if (blueLockPub != null && bleCallback != null) {
			blueLockPub.removeResultCallBack(bleCallback);
		}
		
		blueLockPub = null;
		bleCallback = null;
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume() {

	}

	@Override
	public void prepareOpen() {
		if(openListener != null){
			
			openListener.onPrepareOpen("准备开门中");
		}
	}

	@Override
	public void openDoor(DoorInfo info) {
		super.openDoor(info);
		prepareOpen();
		// The callback is built once and reused, so matched is reset on every open; without that,
		// a match from an earlier attempt would hide the not-found report.
		if (bleCallback == null) {
			bleCallback = new BleScanCallback(context) {
				@Override
				public void connectDeviceCallBack(int code, int extra) {
					super.connectDeviceCallBack(code, extra);
					// Code -4 becomes state -1, which reaches only the default branch of
					// onResponse: onAfterOpenResult with an empty message. Code -6 becomes state
					// 3.
					if (code == 0) {
						MyLog.e("TAG", "已连接");
					}else if (code == -4) {
						onResponse(-1);
					}else if (code == -6) {
						onResponse(3);
					}
				}
				
				@Override
				public void openCloseDeviceCallBack(int code, int extra,
						String... args) {
					if (code == 0) {
						// 开门成功
						onResponse(1);
					}else{
						// 开门失败
						onResponse(0);
					}
				}
				
				@Override
				public void scanDeviceCallBack(LEDevice ledevice,
						int rssi, int deviceType) {
					MyLog.e("搜到设备 ledevice "+ledevice.getDeviceId());
					// Reads doorInfo, which onResponse clears. Setting matched here keeps
					// scanDeviceEndCallBack from reporting state 2.
					if (ledevice.getDeviceId().equals(doorInfo.getDeviceId())) {
						blueLockPub.oneKeyOpenDevice(ledevice, doorInfo.getDeviceId(), doorInfo.getSsid());
						blueLockPub.stopScanDevice(); 
						this.matched = true;
						if(openListener != null){
							openListener.onHandlerStatus(1, doorInfo);
						}
						
					}
				}
				
				@Override
				public void scanDeviceEndCallBack(int code) {
					super.scanDeviceEndCallBack(code);
					MyLog.e("搜到已停止 i= "+code);
					// 搜索蓝牙门禁失败
					if (!matched && code==0) {
						onResponse(2);
					}
				}
			};
		}
		bleCallback.matched = false;
		blueLockPub.addResultCallBack(bleCallback);
		blueLockPub.setLockMode(2, null, false);
		// Scans for 3000 ms; the end of the scan arrives in scanDeviceEndCallBack.
		blueLockPub.scanDevice(3 * 1000);
	}

	@Override
	public void onResponse(int state) {
		if(openListener != null){
			synchronized (doorInfo) {
				switch (state) {
				 case 1: // = 1, 开门成功
					 openListener.onOpenResult(doorInfo, "开门成功啦！", state);
					 openListener.onAfterOpenResult(doorInfo, "开门成功啦！", state);
				     break;
				 case 2: // = 2, 没有搜索到门禁
					 openListener.onOpenResult(doorInfo, "搜索蓝牙门禁失败,靠近一点再试一下吧,亲!", state);
					 openListener.onAfterOpenResult(doorInfo, "搜索蓝牙门禁失败,靠近一点再试一下吧,亲!", state);
				     break;
				 case 3: // = 3, 连接失败
					 openListener.onOpenResult(doorInfo, "连接蓝牙门禁失败,靠近一点再试一下吧,亲!", state);
					 openListener.onAfterOpenResult(doorInfo, "连接蓝牙门禁失败,靠近一点再试一下吧,亲!", state);
				     break;
				 case 4: // = 4, 门禁信息异常或操作太频繁
					 openListener.onOpenResult(doorInfo, "开门失败,靠近一点再试吧,亲！", state);
					 openListener.onAfterOpenResult(doorInfo, "开门失败,靠近一点再试吧,亲！", state);
				     break;
				 case 0: // = 0, 开门失败
					 openListener.onOpenResult(doorInfo, "开门失败,靠近一点再试吧,亲！", state);
					 openListener.onAfterOpenResult(doorInfo, "开门失败,靠近一点再试吧,亲！", state);
				     break;
				 default:
					 openListener.onAfterOpenResult(doorInfo, "", state);
					 break;
				 }
			}
		}
		// Cleared even when there is no listener. The callback is then removed from the library
		// until the next openDoor adds it again.
		doorInfo = null;
		unRegist();
	}

	/**
	 * Base callback that only logs. matched is the flag that the subclass built in openDoor sets
	 * on a match and reads when the scan ends.
	 */
	public static class BleScanCallback extends
			BlueLockPubCallBackBase {
		public boolean matched = false;
		public Context context;
		
		private boolean scanned;

		public BleScanCallback(Context context) {
			this.context = context;
		}

		@Override
		public void connectDeviceCallBack(int code, int extra) {
			MyLog.e(tag,"ledevice  connectDeviceCallBack:"+code);
		}

		@Override
		public void scanDeviceCallBack(LEDevice ledevice, int rssi, int deviceType) {
			MyLog.e(tag,"ledevice  scanDeviceCallBack:"+ledevice.getDeviceId());

			this.scanned = true;

		}

		@Override
		public void openCloseDeviceCallBack(int code, int extra,
				String... args) {

		}

		String tag = BleScanCallback.class.getName();
	}
	
   
	/**
	 * BLE always reports ready and connect does nothing; the whole flow runs from openDoor.
	 */
	@Override
	protected boolean isEnvironmentOk() {
		return true;
	}

	@Override
	protected void connect() {
	}

	@Override
	public void initDoor(Context context) {
		this.context = context;
		// Keeps the existing library instance across initDoor calls, and passes the application
		// context rather than the given one.
		if (blueLockPub == null) {
			blueLockPub = BlueLockPub.bleLockInit(context.getApplicationContext());
		}
	}

	@Override
	protected void unRegist() {
		blueLockPub.removeResultCallBack(bleCallback);
	}


}
