/*
 * Reads ID-card data through a Bluetooth card reader, either by connecting straight to a
 * remembered reader or by scanning until a device with the reader model in its name appears. Once
 * a device is chosen, readIDbyBtDevice opens it on an IO thread. It then polls for cards once a
 * second until bLoopRead is cleared or the link drops, and reports each outcome to
 * IDCardReadCallBack via mHandler. stopLoopRead and childClear end that loop by clearing the
 * shared flag.
 */
package com.jallatro.base.thridparty.ble.opr;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.framework.lib.log.Logger;
import com.jallatro.base.thridparty.ble.callback.IDCardReadCallBack;
import com.jallatro.base.thridparty.ble.model.BTCardReader;
import com.jallatro.base.thridparty.ble.model.DeviceRecorder;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * 通过蓝牙身份证读卡器（iDR240）读取身份证信息
 */
public class IDCardReadBleOpr extends AbstractBleSearch {

	/**
	 * This is volatile because stopLoopRead and childClear write it on one thread while the
	 * polling loop reads it on an IO thread.
	 */
	private volatile boolean bLoopRead = true;

	/**
	 * Holds devices seen during a scan that are not the reader; onTimeOut returns this list.
	 */
	ArrayList<BluetoothDevice> deviceList;

	private IDCardReadBleOpr(Context context, boolean bLoopSearch) {
		super(context, bLoopSearch);
		// Public instances loop-search, bounded by the 15000 timeout value.
		setTimeOut(15000);
		deviceList = new ArrayList<>();
	}

	public IDCardReadBleOpr(Context context) {
		this(context, true);
	}

	public void startReadIDCard() {

		deviceList.clear();// 所有本地数据清理

		// Index 0 holds the recorded name and index 1 the address. The address must be six
		// colon-separated hex pairs, such as 00:11:22:AA:BB:CC, before it is passed to
		// getRemoteDevice; otherwise a scan starts.
		String[] deviceInfo = DeviceRecorder.getMac();

		bLoopRead = true;
		if (-1 != deviceInfo[0].indexOf("iDR240") && deviceInfo[1].matches("^([0-9a-fA-F]{2})(([:][0-9a-fA-F]{2}){5})$")) {
			BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(deviceInfo[1]);
			readIDbyBtDevice(device);
		} else {
			onStartScan();
		}
	}

	@Override
	public void scanCallback(BluetoothDevice device, int rssi, byte[] scanRecord) {
		// 当外设不为空 且 外设名称包含iDR240 时
		if (device != null && !TextUtils.isEmpty(device.getName()) && -1 != device.getName().indexOf("iDR240")) {
			onStopScan();
			readIDbyBtDevice(device);
		} else if (device != null && !deviceList.contains(device)) {
			deviceList.add(device);
		}
	}

	public void stopLoopRead() {
		bLoopRead = false;
	}

	@Override
	public void onStartScan() {
		super.onStartScan();
		notifyStartScan();
	}

	@Override
	public ArrayList<BluetoothDevice> onTimeOut() {
		return deviceList;
	}

	@SuppressLint("CheckResult")
	private void readIDbyBtDevice(BluetoothDevice device) {
			// 在后台线程打开连接并循环读取身份证信息
            Observable.just(device).subscribeOn(Schedulers.io())
					.observeOn(Schedulers.io())
					.subscribe(new Consumer<BluetoothDevice>() {
						@Override
						public void accept(BluetoothDevice bluetoothDevice) throws Exception {
							BTCardReader mBtCardReader = BTCardReader.getReader();
							int ret = mBtCardReader.openDevice(bluetoothDevice);
							// On open failure, scanning restarts and the remembered address is
							// erased, so the next startReadIDCard scans instead of retrying that
							// address.
							if (ret != 0) {
								onStartScan();
								DeviceRecorder.recordMac(null, null);// 连接失败 清除蓝牙地址 重新扫描
							} else {
								notifyConnectedBLe(bluetoothDevice.getName(), bluetoothDevice.getAddress());

								int readerType = mBtCardReader.getReaderModal();

								if (mBtCardReader.checkDeviceStatus() != 0) {
									notifyError("设备未准备好");
								} else {
									do {
										ret = mBtCardReader.findCard();
										if (ret == 0) {
											String cardNo = "";

											// Only reader models above 1 supply the card serial;
											// otherwise cardNo stays empty.
											if (readerType > 1) {
												cardNo = readIDCardInfo(mBtCardReader);
											}
											notifyScaningIDCard();
											ret = mBtCardReader.selectCard();
											if (ret == 0) {
												BTCardReader.Info info = BTCardReader.getReader().readCard();
												if (info != null) {
													info.cardNo = cardNo;
													notifyScanIDCardInfo(info);
												} else {
													notifyError("请将证件停留足够的时间");
												}
											} else {
												notifyError("不支持该证件类型");
											}
										} else if (-15 == ret) {// 未检测到证件
											notifyNoIDCard();
										} else if (-14 == ret) {// 蓝牙外设断开连接
											notifyLostBLe(bluetoothDevice.getName(), bluetoothDevice.getAddress());
											break;// 退出while循环
										} else if (-11 == ret) {// 命令执行太频繁，这里什么都不用做
										} else {
											notifyError("读卡失败 : " + ret);
										}
										// The one-second pause spaces out findCard calls.
										// bLoopRead is checked only after the pause, so a stop
										// takes effect up to a second later, while a -14 result
										// exits at once.
										SystemClock.sleep(1000);
									} while (bLoopRead);

								}
							}
						}
					});
	}

	@Override
	public void childClear() {
		// Closes the reader and makes the polling loop end after its current pass.
		BTCardReader.getReader().closeDevice();
		bLoopRead = false;
	}

	/**
	 * Each notify helper posts to mHandler and casts mUiCallBack to IDCardReadCallBack. If either
	 * is null, nothing is sent.
	 */
	private void notifyStartScan() {
		if (mUiCallBack != null && mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					((IDCardReadCallBack) mUiCallBack).onStartScan();
				}
			});
		}
	}

	private void notifyNoIDCard() {
		if (mUiCallBack != null && mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					((IDCardReadCallBack) mUiCallBack).noIDCard();
				}
			});
		}
	}

	private void notifyScaningIDCard() {
		if (mUiCallBack != null && mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					((IDCardReadCallBack) mUiCallBack).onScaningIDCard();
				}
			});
		}
	}

	private void notifyScanIDCardInfo(final BTCardReader.Info info) {
		if (mUiCallBack != null && mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					((IDCardReadCallBack) mUiCallBack).onScanIDCardInfo(info);
				}
			});
		}
	}

	private void notifyError(final String tip) {
		if (mUiCallBack != null && mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					((IDCardReadCallBack) mUiCallBack).onError(tip);;
				}
			});
		}
	}

	private void notifyConnectedBLe(final String name,final String address) {
		if (mUiCallBack != null && mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					((IDCardReadCallBack) mUiCallBack).onConnectedBLe(name,address);
				}
			});
		}
	}

	private void notifyLostBLe(final String name,final String address) {
		if (mUiCallBack != null && mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					((IDCardReadCallBack) mUiCallBack).onLostBle(name,address);
				}
			});
		}
	}

	@SuppressLint("DefaultLocale")
	private String readIDCardInfo(BTCardReader reader) {
		String cardID = "";
		byte cardNo[] = new byte[16];
		// Only the first 8 of the 16 bytes are formatted, as two hex digits each; bytes 0x1A,0xB2
		// begin "1AB2". A negative result returns the empty string.
		int ret = reader.getIDCardCardID(cardNo);
		if (ret < 0) {
			Logger.d("readIDCardInfo", "read card no failed:" + ret);
		} else {
			cardID = String.format("%02x%02x%02x%02x%02x%02x%02x%02x", cardNo[0], cardNo[1], cardNo[2], cardNo[3], cardNo[4], cardNo[5], cardNo[6], cardNo[7]);
			Logger.d("readIDCardInfo", "IDCard No:" + cardID);
		}
		return cardID.toUpperCase();
	}

}
