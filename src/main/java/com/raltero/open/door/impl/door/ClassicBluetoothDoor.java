/*
 * Opens a door over classic Bluetooth. connectDevice runs on a pool thread: it opens an RFCOMM
 * socket to the inherited service UUID, writes the key built by createMessageDigest and reads one
 * reply. Each outcome is posted to the inherited handler as a message code. initDoor and
 * prepareOpen only call the parent class.
 */
package com.raltero.open.door.impl.door;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.raltero.open.door.exception.SegiDoorSystemException;
import com.raltero.open.door.utils.HexUtils;
import com.raltero.open.door.utils.MyLog;
import com.raltero.open.door.utils.ThreadPools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 经典蓝牙的开门方式实现类
 */
@SuppressLint("NewApi")
public final class ClassicBluetoothDoor extends AbstractBluetoothDoor {

	/*
	 * 在线程池中连接蓝牙设备, 发送开门密钥并读取门禁的回应
	 */
	@SuppressLint("NewApi")
	@Override
	public void connectDevice(final Object device, final Object key) {
        // Checked on the caller's thread, so a wrong device type throws before any work is queued.
        if (!(device instanceof BluetoothDevice)) {
        	throw new SegiDoorSystemException("该设备信息非蓝牙设备");
        }
        ThreadPools.getExecutor().execute(new Runnable() {
			
			@Override
			public void run() {
				MyLog.e("开始配对连接");
		        int resultWhat = -1;
		        BluetoothSocket socket = null;
		        try {
		            socket = ((BluetoothDevice) device).createRfcommSocketToServiceRecord(AbstractBluetoothDoor.SERVICE_UUID);
		            resultWhat = 4097;
		        } catch (IOException e) {
		            // 25702: 无法创建socket
		            resultWhat = 25702;
		            e.printStackTrace();
		        }
		        // When no socket could be made, the code is posted here and the method returns
		        // before the try with the finally block, so exactly one message is sent.
		        if (resultWhat == 25702) {
		            handler.sendEmptyMessage(resultWhat);
		            return;
		        }
		        try {
		            MyLog.e("已经配对");
		            socket.connect();
		            MyLog.e("BluetoothSocket 连接成功");
		            // 25680: 连接成功
		            handler.sendEmptyMessage(25680);
		            OutputStream sendStream = socket.getOutputStream();
		            sendStream.write(createMessageDigest((String) key));
		            InputStream inputStream = socket.getInputStream();
		            int s = 0;
		            byte[] read = new byte[64];
		            // A single read of at most 64 bytes. Success needs those bytes, decoded with
		            // the default charset, to equal OK! exactly.
		            s = inputStream.read(read);
		            if (s != -1) {
		                StringBuffer sb = new StringBuffer();
		                sb.append(new String(read, 0, s));
		                if (sb.toString().equals("OK!")) {
		                    // bluetooth开门成功.
		                    MyLog.e("TAG", "bluetooth开门成功");
		                    resultWhat = 4097;
		                } else {
		                    // 开门失败
		                    resultWhat = 4098;
		                }
		            } else {
		                // bluetooth服务器断开连接
		                resultWhat = 25672;
		            }
		        } catch (IOException e) {
		            e.printStackTrace();
		            // An IOException from connect, write or read is classed by the device's bond
		            // state.
		            if (((BluetoothDevice) device).getBondState() == BluetoothDevice.BOND_BONDED) {
		                // 已配对但无法连接
		                resultWhat = 25666;
		            } else {
		                // 未配对
		                resultWhat = 25667;
		            }
		        } finally { // 关闭连接socket, 并发送结果
		            // Runs after success and failure alike, so each attempt that got a socket
		            // posts one final code here, after 25680 when the connect succeeded.
		            try {
		                if (socket != null) {
		                    socket.close();
		                }
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		            handler.sendEmptyMessage(resultWhat);
		        }
			}
		});
	}
	
	@Override
	public byte[] createMessageDigest(String userid) {
		// Hashes twice with MD5. The first round hashes userid joined to the fixed string by a
		// vertical bar. The second hashes OPEN0001| plus the hex of the first hash, and digest()
		// resets the instance between rounds. The result is OPEN0001| followed by the hex of the
		// second hash, as default-charset bytes, or null if MD5 is unavailable.
		byte[] data = null;
		try {
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.update((new StringBuilder(String.valueOf(userid)))
					.append("|").append("BLUETOOTH_SECRET_KEY_PLACEHOLDER").toString().getBytes());
			messagedigest.update((new StringBuilder("OPEN0001|")).append(
					HexUtils.byteToHexString(messagedigest.digest())).toString()
					.getBytes());
			String messageKey = (new StringBuilder("OPEN0001|")).append(
					HexUtils.byteToHexString(messagedigest.digest())).toString();
			data = new byte[messageKey.length()];
			data = messageKey.getBytes();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return data;
	}

	
	@Override
	public void initDoor(Context context) {
		super.initDoor(context);
		
	}

	@Override
	public void prepareOpen() {
		super.prepareOpen();
		
	}

}
