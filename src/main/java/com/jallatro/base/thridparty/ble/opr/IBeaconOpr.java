/*
 * Turns BLE scan results into iBeacon records and delivers them to the UI. Each scan hit passes
 * through readBeaconInfo, which finds the beacon prefix in the raw advertisement and decodes UUID,
 * major, minor and Tx power. Only successful parses are posted through mHandler, and only when an
 * IBeaconCallBack is registered.
 */
package com.jallatro.base.thridparty.ble.opr;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.jallatro.base.thridparty.ble.callback.IBeaconCallBack;
import com.jallatro.base.thridparty.ble.model.IBeaconInfo;

public class IBeaconOpr extends AbstractBleSearch{

	public IBeaconOpr(Context context) {
		this(context, false);
	}

	private IBeaconOpr(Context context, boolean bLoopSearch) {
		super(context, bLoopSearch);
	}

	// 设备有被发现
	@Override
	public void scanCallback(BluetoothDevice device, int rssi, byte[] scanRecord) {
		final IBeaconInfo info = readBeaconInfo(device, rssi, scanRecord);
		// The callback then runs on mHandler's thread, not inside scanCallback.
		if (info != null && mUiCallBack != null && mUiCallBack instanceof IBeaconCallBack) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					IBeaconCallBack callBack = (IBeaconCallBack) mUiCallBack;
					callBack.onDiscoverdBle(info);
				}
			});
		}
	}

	@Override
	public void childClear() {
	}

	// 把设备解析成iBeacon
	protected IBeaconInfo readBeaconInfo(BluetoothDevice device, int rssi, byte[] scanRecord) {
		if (device == null) {
			return null;
		}
		if (scanRecord != null) {
			int startByte = 2;// 起始字节
			boolean bIsBeaconDevice = false;// 是否是可接触设备广播包

			// Tries prefix offsets 2 to 5. With a match at bytes 4 and 5, startByte is 2, so the
			// UUID spans bytes 6 to 21, major 22 to 23, minor 24 to 25 and Tx power byte 26.
			while (startByte <= 5 && startByte + 3 < scanRecord.length) {
				if (((int) scanRecord[startByte + 2] & 0xff) == 0x02 && // Identifies
				// an
				// iBeacon
						((int) scanRecord[startByte + 3] & 0xff) == 0x15) {
					// identifies correct data length
					bIsBeaconDevice = true;
					break;
				}
				startByte++;
			}
			// Rejects records of length startByte + 24 or less, so the Tx power byte read below is
			// in bounds.
			if (!bIsBeaconDevice || scanRecord.length <= startByte + 24) {
				return null;
			}
			// 当前扫描设备信息
			int nMajorID = (scanRecord[startByte + 20] & 0xff) * 0x100 + (scanRecord[startByte + 21] & 0xff);

			int nMinorID = (scanRecord[startByte + 22] & 0xff) * 0x100 + (scanRecord[startByte + 23] & 0xff);

			// There is no 0xff mask here, so Tx power keeps its sign.
			int nTxPower = scanRecord[startByte + 24];

			byte[] bytesUUID = new byte[16];
			System.arraycopy(scanRecord, startByte + 4, bytesUUID, 0, 16);
			String hexString = bytesToHexString(bytesUUID);
			// Splits the hex string into 8-4-4-4-12 groups.
			String strUUID = hexString.substring(0, 8) + "-" + hexString.substring(8, 12) + "-"
					+ hexString.substring(12, 16) + "-" + hexString.substring(16, 20) + "-" + hexString.substring(20, 32);
			String strName = device.getName();
			String strMac = device.getAddress();
			return new IBeaconInfo(strName, strMac, strUUID, (short) nMajorID, (short) nMinorID, rssi, nTxPower);
		}
		return null;
	};
}
