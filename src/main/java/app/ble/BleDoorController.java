/*
 * Keeps one Bluetooth LE GATT connection to a door lock and drives it through connect, service
 * discovery, door commands, status notifications and an optional firmware upload. Each GATT
 * callback arrives on a binder thread and is forwarded to mainHandler as a message from 1000 to
 * 1006, so the `state` field and the characteristic references are changed only on the main
 * looper. Firmware work runs on a separate HandlerThread (messages 2000 and 2001) because it
 * blocks on the `busy` flag, which the main handler clears when write, read or descriptor
 * callbacks arrive. Callers must call connect first and wait for status 3 on the status broadcast
 * before calling openDoor, setParam or setParamBytes.
 */
package app.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.common.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleDoorController implements BleController
{
    public BluetoothManager bluetoothManager = null;
    /**
     * connect and checkGatt dereference this adapter, so it must be assigned before the first
     * connect.
     */
    public  BluetoothAdapter bluetoothAdapter = null;
    /**
     * The address and refresh flag from the last connect call are kept so that the delayed
     * reconnect message 1007 can repeat that call unchanged.
     */
    private String macAddress;
    public Context context;
	/**
	 * mainHandler runs on the main looper and owns the connection state machine; workerHandler
	 * runs on handlerThread and may block for the firmware steps.
	 */
	private Handler  mainHandler,workerHandler;
	private HandlerThread handlerThread;
	
	/**
	 * This is the live connection, or null when closed. closeGatt nulls it together with every
	 * service and characteristic field below.
	 */
	private BluetoothGatt gatt = null;

	private BluetoothGattService oadService = null;
	private BluetoothGattService connControlService = null;
	
	/**
	 * The door characteristics are filled in by discovery (message 1001). Discovery succeeds only
	 * when openDoorChar, paramChar, stringChar, notifyChar and infoChar are all found.
	 */
	private BluetoothGattCharacteristic connControlChar = null;
	private BluetoothGattCharacteristic openDoorChar = null;
	private BluetoothGattCharacteristic paramChar = null;
	private BluetoothGattCharacteristic stringChar = null;
	private BluetoothGattCharacteristic notifyChar = null;
	private BluetoothGattCharacteristic infoChar = null;

	/**
	 * These three are looked up only when oadSupported is true. programFirmware and message 2000
	 * check them for null before use.
	 */
	private BluetoothGattCharacteristic identifyChar = null;
	private BluetoothGattCharacteristic blockChar = null;
	private BluetoothGattCharacteristic connReqChar = null;
	
	// 0 idle, 1 connecting, 3 waiting for discovery, 4 discovering, 5 connected, 6 opening
	private int state = 0;
	/**
	 * This counts consecutive failed connect attempts; message 1000 allows at most MAX_RETRY_COUNT
	 * retries and resets the count on any other outcome.
	 */
	private int retryCount = 0;
    /**
     * busy is volatile because the worker thread sets it and then polls it while the main looper
     * clears it.
     */
    private volatile boolean busy = false;
    /**
     * When this is false, discovery skips the OAD and connection-control services, so the firmware
     * paths find null characteristics and fail early.
     */
    private boolean oadSupported = false;
    private boolean refreshOnConnect=false;

	/**
	 * This is the standard Client Characteristic Configuration descriptor; writing
	 * ENABLE_NOTIFICATION_VALUE to it turns on notifications at the device.
	 */
	private final static UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    
	private final static UUID // Service uuid
	OAD_SERVICE_UUID = UUID.fromString("f000ffc0-0451-4000-b000-000000000000"),
	CONN_CONTROL_SERVICE_UUID = UUID.fromString("0000ccc0-0000-1000-8000-00805f9b34fb"),
	DOOR_SERVICE_UUID = UUID.fromString("00002560-0000-1000-8000-00805f9b34fb");
	
	/**
	 * b1 is the high byte and keeps its sign, while b2 is masked to 0..255 as the low byte. For
	 * example, (0x01, 0xFF) gives 256 + 255 = 511, and (-1, 0x10) gives -256 + 16 = -240, which is
	 * 0xFF10 as a short.
	 */
	private static short bytesToShort(byte b1, byte b2) {
		short n1 = b1;
        n1 <<= 8;
        short n2 = b2;
        n2 &= 0x000000ff;
        return (short) (n1 + n2);
	}

	/**
	 * This is the upload cursor. blockIndex is the next 16-byte block, byteOffset stays at
	 * blockIndex * 16, and blockCount is fixed from the image header before the loop starts.
	 */
	private final class Progress {
		int flags;
		int byteOffset;
		short blockIndex;
		short blockCount;
	}
	
	/**
	 * The upload loop runs while this is true; it is cleared when the last block is sent or when a
	 * block write fails.
	 */
	private boolean programming;
	private Progress progress = new Progress();

	private FirmwareHeader firmwareInfo = new FirmwareHeader();
	/**
	 * A 512 KiB buffer is allocated on the first load and reused for every later image.
	 */
	private byte[] firmwareData = null;

	private void broadcastStatus(String action, int retCode) {
		Intent intent = new Intent(action);
		intent.putExtra("lope.door.EXTRA_STATUS", retCode);
		context.sendBroadcast(intent);
	}

	/**
	 * This calls the BluetoothGatt refresh method by reflection. Any exception, including a failed
	 * method lookup, is logged and gives false.
	 */
	private static boolean refreshGatt(BluetoothGatt gatt) {
		Logger.withTag("BleImplV1x").warn("refresh gatt services.");
		try {
			Method localMethod = gatt.getClass().getMethod("refresh");
			if (localMethod != null) {
				return ((Boolean) localMethod.invoke(gatt))
						.booleanValue();
			}
		} catch (Exception localException) {
			Logger.withTag("BleImplV1x").error(
					"An exception occurred while refreshing device");
		}
		return false;
	}
	
	/**
	 * The calling thread blocks until the write callback (message 1004) clears busy or about one
	 * second passes. The clear happens on the main looper, so calling this on the main looper
	 * would always time out; it is meant for the worker thread.
	 */
	private boolean writeCharacteristicWait(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
		boolean bRet = false;
		// A local copy is taken because closeGatt on the main looper can null the field during the
		// call.
		BluetoothGatt gatt = this.gatt;
		// checkGatt refuses while busy is set, so only one awaited write is ever outstanding.
		if (checkGatt() && (gatt != null)) {
			busy = true;
			// If the write is rejected at once, no callback will come, so busy is reset here;
			// otherwise every later checkGatt would fail.
			if (!gatt.writeCharacteristic(bluetoothGattCharacteristic)) {
				busy = false;
				Logger.withTag("BleImplV1x").error("write characteristic fail...");
			} else {
				// A timeout also resets busy, so a late callback cannot leave the flag stuck for
				// the next write.
				if (!waitIdle()) {
					busy = false;
					Logger.withTag("BleImplV1x").error("waitIdle fail..");
				} else
					bRet = true;
			}
		}
		return bRet;
	}

	private boolean writeByteValue(BluetoothGattCharacteristic bluetoothGattCharacteristic, byte value) {
		byte[] arrayOfByte = new byte[] { value };
		bluetoothGattCharacteristic.setValue(arrayOfByte);
		return writeCharacteristicWait(bluetoothGattCharacteristic);
	}

	/**
	 * This passes only with an adapter, an open gatt and no write in flight; each failure is
	 * logged with its own reason.
	 */
	private boolean checkGatt() {
		if (bluetoothAdapter == null) {
			Logger.withTag("BleImplV1x").error("check Gatt. bt adapter null");
			return false;
		}

		if (gatt == null) {
			Logger.withTag("BleImplV1x").error("check Gatt.Gatt null");
			return false;
		}

		if (busy) {
			Logger.withTag("BleImplV1x").error("check Gatt. Busy now.");
			return false;
		}

		return true;
	}

	/**
	 * The block buffer holds an 18-byte packet: the block index as two little-endian bytes, then
	 * 16 image bytes. It is reused for every block.
	 */
	private final byte[] blockBuffer = new byte[18];
	/**
	 * This runs on the worker thread (message 2001). Progress goes out as the firmware-progress
	 * broadcast: status 3 for an unloadable file, 2 for a failed setup write or an incomplete
	 * upload, 0 for periodic progress and 1 when every block is sent. It returns true once the
	 * block loop has run, whatever its outcome.
	 */
	private boolean programFirmware(String firmWarePath) {
		boolean bRet = false;
		// The worker keeps its own handles: closeGatt on the main looper nulls the fields.
		BluetoothGattCharacteristic connControlChar = this.connControlChar, connReqChar = this.connReqChar;
		BluetoothGattCharacteristic identifyChar = this.identifyChar, blockChar = this.blockChar;
		if ((gatt == null) || (connReqChar == null) || (blockChar == null) || (connControlChar == null)) {
			Logger.withTag("BleImplV1x").error("Gatt or characteristic null.");
			Intent localIntent = new Intent("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS");
			localIntent.putExtra("lope.door.EXTRA_STATUS", 2);
			this.context.sendBroadcast(localIntent);

		} else if (!loadFirmware(firmWarePath)) {
			Intent localIntent = new Intent("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS");
			localIntent.putExtra("lope.door.EXTRA_STATUS",
					3);//文件不对
			this.context.sendBroadcast(localIntent);
			bRet = false;
		} else {

				 {
					// set the connection parameters
					byte[] arrayOfByte1 = new byte[1];
					// The value -1 is written to the connection-control characteristic before the
					// connection parameter request, each write being awaited in turn.
					arrayOfByte1[0] = -1;
					connControlChar.setValue(arrayOfByte1);
					if (!writeCharacteristicWait(connControlChar)) {

						Logger.withTag("BleImplV1x").error("setConnectionParameters writeCharacteristic cc_service_char3 fail..");
						Intent failIntent = new Intent("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS");
						failIntent.putExtra("lope.door.EXTRA_STATUS", 2);
						this.context.sendBroadcast(failIntent);

					} else {
                        byte[] arrayOfByte2 = new byte[] { 8, 0, 12, 0, 0, 0, 50, 0 };
						connReqChar.setValue(arrayOfByte2);
					    if (!writeCharacteristicWait(connReqChar)) {

						Logger.withTag("BleImplV1x").error("setConnectionParameters writeCharacteristic mCharConnReq fail..");
						Intent failIntent = new Intent("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS");
						failIntent.putExtra("lope.door.EXTRA_STATUS", 2);
						this.context.sendBroadcast(failIntent);

					} else {
						// send the image header to start programming
						 {
							// The cursor is reset so that an earlier upload's position is never
							// reused.
							progress.byteOffset = 0;
							progress.blockIndex = 0;
							progress.flags = 0;
							progress.blockCount = 0;
							// size counts 4-byte words, so each 16-byte block covers four of them.
							// A size of 16384 gives 4096 blocks, or 65536 bytes.
							progress.blockCount = (short) (firmwareInfo.size / 4);
							// The header packet carries flags and size as little-endian 16-bit
							// values, then the 4 checksum bytes at offsets 4 to 7; bytes 8 to 11
							// stay zero.
							byte[] arrayOfByte0 = new byte[12];
							arrayOfByte0[0] = (byte) (firmwareInfo.flags        & 0x000000ff);
							arrayOfByte0[1] = (byte) (firmwareInfo.flags >> 8   & 0xff);
							arrayOfByte0[2] = (byte) (firmwareInfo.size & 0x000000ff);
							arrayOfByte0[3] = (byte) (firmwareInfo.size >> 8 & 0xff);
							System.arraycopy(firmwareInfo.checksum, 0,
									arrayOfByte0, 4, 4);
							identifyChar.setValue(arrayOfByte0);

							if (!writeCharacteristicWait(identifyChar)) {

								Logger.withTag("BleImplV1x").error("startProgramming writeCharacteristic mCharIdentify fail..");
								Intent failIntent = new Intent("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS");
								failIntent.putExtra("lope.door.EXTRA_STATUS", 2);
								this.context.sendBroadcast(failIntent);

							} else {
								programming = true;

								// write up to 4 blocks of 16 bytes per 20 ms
								while (programming) {
									try {
										// The loop pauses 20 ms and then sends up to 4 blocks,
										// which caps the rate at 200 blocks, or 3200 bytes, per
										// second.
										Thread.sleep(20L);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									for (int i = 0; i < 4; i++) {
										if (!programming) {
											break;
										}
										{
											blockBuffer[0] = (byte) (progress.blockIndex & 0x000000ff);
											blockBuffer[1] = (byte) (progress.blockIndex >> 8 & 0xff) ;
											System.arraycopy(firmwareData, progress.byteOffset, blockBuffer, 2, 16);
											blockChar.setValue(blockBuffer);
											// blockChar is set to write without response during
											// discovery, but this still waits for message 1004 to
											// clear busy before the next block goes out.
											if (!writeCharacteristicWait(blockChar)) {
												Logger.withTag("BleImplV1x").error( "programBlock writeCharacteristic mCharBlock fail..");
												programming = false;
												break;
											}
											progress.blockIndex += 1;
											progress.byteOffset += 16;
											// Progress is broadcast every 100 blocks as an integer
											// percentage; for example, 300 of 4096 blocks gives
											// 300 * 100 / 4096 = 7.
											if (this.progress.blockIndex % 100 == 0) {
												Intent intent = new Intent("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS");
												intent.putExtra("lope.door.EXTRA_STATUS",0);
												intent.putExtra("lope.door.EXTRA_PROGRESS",this.progress.blockIndex * 100 / this.progress.blockCount);
												this.context.sendBroadcast(intent);
											}
										}
										if (this.progress.blockIndex >= this.progress.blockCount) {
											programming = false;
											break;
										}
									}
								}
								Intent localIntent = new Intent("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS");

								// Status 1 means every block was written; a loop ended by a failed
								// write reports 2 with the percentage reached.
								localIntent.putExtra("lope.door.EXTRA_STATUS", this.progress.blockIndex >= this.progress.blockCount ? 1: 2);
								localIntent.putExtra("lope.door.EXTRA_PROGRESS", this.progress.blockIndex * 100 / this.progress.blockCount);
								this.context.sendBroadcast(localIntent);
								Logger.withTag("BleImplV1x").debug("Programming result: " + this.progress.blockIndex + " | " + this.progress.blockCount);
								bRet = true;
							}

						}
					}
				}
			}

		}
		return bRet;
	}


	/**
	 * busy is cleared and the connection released. All service and characteristic references are
	 * nulled so that a new connection must rediscover them. Nothing happens beyond clearing busy
	 * when gatt is already null.
	 */
	private void closeGatt() {
		busy = false;
		if (gatt != null) {
			Logger.withTag("BleImplV1x").info("close BluetoothDevice");
			gatt.close();
			gatt = null;
			
			oadService = null;
			connControlService = null;
			
			connControlChar = null;
			
			openDoorChar = null;
			paramChar = null;
			stringChar = null;
			notifyChar= null;
			infoChar= null;
			
			identifyChar = null;
			blockChar = null;
			connReqChar = null;
		}	
	}

	/**
	 * This returns false when the file does not exist or opening or reading it throws. A single
	 * read fills the buffer with at most 524288 bytes, and the header fields are then parsed from
	 * the first 12 bytes.
	 */
	private boolean loadFirmware(String firmwarePath) {
		boolean bRet = true;

		InputStream inputStream = null;
		File localFile = new File(firmwarePath);
		if (!localFile.exists())
			return false;

		if (this.firmwareData == null)
			this.firmwareData = new byte[524288];

		try {
		    inputStream = new FileInputStream(localFile);
		    inputStream.read(this.firmwareData, 0, this.firmwareData.length);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (inputStream != null) {
				try {

					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// image header: flags at bytes 4-5, size at bytes 6-7, then 4 bytes copied to checksum
		this.firmwareInfo.flags = bytesToShort(this.firmwareData[5], this.firmwareData[4]);
		// The low byte is masked unsigned and the high byte is shifted up; the sum is masked to 16
		// bits. Bytes 0x00 and 0x40 give 0x4000, which is 16384.
		this.firmwareInfo.size = ((0x000000ff & firmwareData[6]) + (this.firmwareData[7] << 8) & 0x0000ffff);
		// Type is 2 when bit 0 of flags is set and 1 otherwise, the same rule that message 1002
		// applies to identify notifications.
		this.firmwareInfo.type = ((this.firmwareInfo.flags & 1) == 1 ? 2: 1);
		System.arraycopy(this.firmwareData, 8, this.firmwareInfo.checksum, 0, 4);

		return bRet;
	}

	/**
	 * Every override only logs a failed status and posts a message to mainHandler. The codes are
	 * 1000 for connection change (arg2 is the new state), 1001 for discovery, 1002 for
	 * notification, 1003 for read, 1004 for write, and 1005 and 1006 for descriptor read and
	 * write. arg1 carries the status.
	 */
	private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic) {
			Logger.withTag("BleImplV1x").debug("onCharacteristicChanged.");
			// The characteristic object itself is posted, and the handler reads its value later on
			// the main looper.
			mainHandler.sendMessage(mainHandler.obtainMessage(1002, characteristic));
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				Logger.withTag("BleImplV1x").warn("onCharacteristicRead. " + status);
			}

			mainHandler.sendMessage(mainHandler.obtainMessage(1003, status, 0, characteristic));

		}

		//写数据
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				Logger.withTag("BleImplV1x").warn("onCharacteristicWrite. " + status);
			}
			mainHandler.sendMessage(mainHandler.obtainMessage(1004, status, 0, characteristic));

		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,int newState) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				Logger.withTag("BleImplV1x").warn("onConnectionStateChange, " + status + ", " + newState);
			}

			mainHandler.sendMessage(mainHandler.obtainMessage(1000, status, newState, gatt));

		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt,BluetoothGattDescriptor descriptor, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				Logger.withTag("BleImplV1x").warn("onDescriptorRead. " + status);
			}

			mainHandler.sendMessage(mainHandler.obtainMessage(1005, status, 0, descriptor));

		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,BluetoothGattDescriptor descriptor, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				Logger.withTag("BleImplV1x").warn("onDescriptorWrite. " + status);
			}

			mainHandler.sendMessage(mainHandler.obtainMessage(1006, status, 0, descriptor));

		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				Logger.withTag("BleImplV1x").warn("onServicesDiscovered, " + status);

			}
			mainHandler.sendMessage(mainHandler.obtainMessage(1001, status, 0));

		}
	};

	/**
	 * Only state 5 passes, so commands are refused while connecting, discovering or with an open
	 * in flight (state 6).
	 */
	private boolean checkConnected() {
		if (this.gatt == null) {
			Logger.withTag("BleImplV1x").warn("Gatt null.");
			return false;

		}
		if (this.state != 5) {
			Logger.withTag("BleImplV1x").warn("Not connect. current state: " + this.state);

			return false;
		}
		return true;
	}

	/**
	 * The loop polls busy at most 99 times, 10 ms apart, for about 990 ms. It returns true when
	 * busy is clear before the count reaches zero, including at once if it was never set.
	 */
	private boolean waitIdle() {

		int count = 100;
		while (--count > 0 && busy) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return count > 0;
	}
	
	/**
	 * Setting state 0 and dropping any pending reconnect (1007) stops the retry path. The
	 * disconnect itself is asynchronous: the gatt is closed and status 0 broadcast when message
	 * 1000 reports the disconnected state.
	 */
	@Override
	public void disconnect() {
		state = 0;
		mainHandler.removeMessages(1007);
		if (gatt == null) {
			Logger.withTag("BleImplV1x").info("already disconnected to Bluetooth Device");
			return;
		}
		Logger.withTag("BleImplV1x").info("disconnecting to Bluetooth Device");
		gatt.disconnect();
	}

	/**
	 * Writes are fire-and-forget: busy is not set, and the result arrives as message 1004, which
	 * for paramChar broadcasts status 20. Command 1 writes data as a single byte, commands 2 and 3
	 * write a string, and command 4 writes a fixed byte.
	 */
	@Override
	public boolean setParam(int command, String data) {
		boolean bRet = false;
		 if (checkConnected()) {
			switch (command) {
			case 1:
				if (paramChar == null) {
					bRet = false;
				} else {
					// The decimal string keeps only its low byte after the cast; for example,
					// "300" becomes 44.
					byte paramByte = (byte) Integer.valueOf(data)
							.intValue();
					byte[] arrayOfByte2 = { paramByte };
					paramChar.setValue(arrayOfByte2);
					bRet = gatt.writeCharacteristic(paramChar);
				}
				break;
			case 2:
				if (stringChar == null) {
					bRet = false;
				} else {
					try {
						// ISO-8859-1 encodes each character as exactly one byte.
						byte[] arrayOfByte1 = data.getBytes("ISO-8859-1");
						stringChar.setValue(arrayOfByte1);
						bRet = gatt.writeCharacteristic(stringChar);
					} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
						localUnsupportedEncodingException.printStackTrace();
						bRet = false;
					}
				}
				break;
			case 3:
				if (infoChar == null) {
					bRet = false;
				} else {
					try {
						byte[] arrayOfByte0 = data.getBytes("ISO-8859-1");
						infoChar.setValue(arrayOfByte0);
						bRet = gatt.writeCharacteristic(infoChar);
					} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
						localUnsupportedEncodingException.printStackTrace();
						bRet = false;
					}
				}
				break;
			case 4:
				if (connControlChar == null) {
					bRet = false;
				} else {
					byte[] arrayOfByte0 = { 85 };
					connControlChar.setValue(arrayOfByte0);
					bRet = gatt.writeCharacteristic(connControlChar);
				}
				break;

			default:
				bRet = false;
				break;

			}
			if (!bRet) {
				Logger.withTag("BleImplV1x").info("set param fail. " + command);
			}
		}
		return bRet;
	}

	/**
	 * Only command 9 is handled; it writes data behind a leading 0xFE byte, so {1, 2} is sent as
	 * {0xFE, 1, 2}.
	 */
	@Override
	public boolean setParamBytes(int command, byte[] data) {
		boolean bRet = false;
		if (checkConnected()) {
			switch (command) {
			case 9:
				if (paramChar == null) {
					bRet = false;
					break;
				}
				int i = 1 + data.length;
				byte[] arrayOfByte = new byte[i];
				arrayOfByte[0] = -2;
				System.arraycopy(data, 0, arrayOfByte, 1, i - 1);

				paramChar.setValue(arrayOfByte);
				bRet = gatt.writeCharacteristic(paramChar);
				break;

			default:
				bRet = false;
				break;
			}
			if (!bRet) {
				Logger.withTag("BleImplV1x").info("set param fail. " + command);
			}

		}
		return bRet;
	}

	/**
	 * On success the state moves to 6 until message 1004 reports the write done. The lock's answer
	 * arrives later as a notification that becomes status 7 or 8.
	 */
	@Override
	public boolean openDoor(String key) {
		boolean bRet = false;
		if (checkConnected()) {
			if (TextUtils.isEmpty(key)) {
				Logger.withTag("BleImplV1x").error("Invalid key. " + key);
			} else if (this.state == 6) {
				Logger.withTag("BleImplV1x").warn("already opening.");
				bRet = true;
			}else{
				if (this.state != 5) {
					Logger.withTag("BleImplV1x").error("open failed. current state: " + this.state);
				} else if (openDoorChar == null) {
					Logger.withTag("BleImplV1x").error("open failed. Characteristic null!");
				} else {
					try 
					{
						// The key is sent as its ISO-8859-1 bytes, one byte per character.
						byte[] localObject =  key.getBytes("ISO-8859-1");
						openDoorChar.setValue(localObject);
					} catch (Exception localException) {
						Logger.withTag("BleImplV1x").error("getBytes ISO-8859-1 error");
						return bRet;
					}

					boolean bWriteC = gatt.writeCharacteristic(openDoorChar);
					if (!bWriteC) {
						Logger.withTag("BleImplV1x").warn("Open door command ret = false");
					} else {
						// State 6 marks an open in flight until its write completes (message 1004).
						// checkConnected accepts only state 5.
						this.state = 6;
						bRet = true;
					}
				}
			}
		}
		return bRet;
	}

    /**
     * A failed connect waits 2000 ms before retrying, and at most two retries are made, so there
     * are up to three attempts in all.
     */
    private static final int CONNECT_RETRY_DELAY = 2000;
    private static final int MAX_RETRY_COUNT = 2;

	/**
	 * The constructor builds both handlers and starts the worker thread, so the controller can
	 * process messages as soon as it is created.
	 */
	public BleDoorController(Context ctx){
		this.context = ctx;
		this.mainHandler = new Handler(Looper.getMainLooper()){
		@Override
		    public void handleMessage(Message msg) {
			Logger.withTag("BleImplV1x").verbose("receive msg: " + msg.what);
			int what = msg.what;
			int status = msg.arg1;
			switch (what) {
			// Success is declared only when all five door characteristics are found. Otherwise the
			// controller disconnects, which leads to the status 0 broadcast when the link drops.
			case 1001: // services discovered
				if (status == BluetoothGatt.GATT_SUCCESS) {
					Logger.withTag("BleImplV1x").info("Discover server success.");
					List<BluetoothGattService> listServices = gatt.getServices();
					boolean bGetSC = false;
					if (listServices == null) {
						Logger.withTag("BleImplV1x").error("No Gatt Service detected.");
					} else {
						for (BluetoothGattService service : listServices) {
							if (service.getUuid().equals(DOOR_SERVICE_UUID)) {//open door Service
								List<BluetoothGattCharacteristic> listChars = service.getCharacteristics();
								for (BluetoothGattCharacteristic char0 : listChars) {
									String uuidString = char0.getUuid().toString();
									if (uuidString.equals("00002561-0000-1000-8000-00805f9b34fb")) {
										Logger.withTag("BleImplV1x").debug("found characteristic char1");
										openDoorChar = char0;
									}else if (uuidString.equals("00002562-0000-1000-8000-00805f9b34fb")) {
										Logger.withTag("BleImplV1x").debug("found characteristic char2");
										paramChar = char0;
									}else if (uuidString.equals("00002563-0000-1000-8000-00805f9b34fb")) {
										Logger.withTag("BleImplV1x").debug("found characteristic char3");
										stringChar = char0;
									}else if (uuidString.equals("00002564-0000-1000-8000-00805f9b34fb")) {
										Logger.withTag("BleImplV1x").debug("found characteristic char4");
										notifyChar = char0;
										// Notifications are enabled both locally and at the device
										// through the CCC descriptor. This descriptor write does
										// not set busy and is not awaited.
										gatt.setCharacteristicNotification(notifyChar, true);
										BluetoothGattDescriptor notifyDescriptor = notifyChar.getDescriptor(CLIENT_CONFIG_UUID);
										if (notifyDescriptor != null && notifyDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
											gatt.writeDescriptor(notifyDescriptor);
										}
									}
									else if (uuidString.equals("00002565-0000-1000-8000-00805f9b34fb")) {
										Logger.withTag("BleImplV1x").debug("found characteristic char5");
										infoChar = char0;
									}
								}
							}

							if (oadSupported) {
								if (service.getUuid().equals(OAD_SERVICE_UUID)) {
									Logger.withTag("BleImplV1x").debug("found oad service on devices");
									oadService = service;
									List<BluetoothGattCharacteristic> localList2 = oadService.getCharacteristics();
									if ((localList2 == null) || (localList2.size() < 2)) {
										Logger.withTag("BleImplV1x").error("not found identify. block characteristics");

									} else {
										identifyChar = (BluetoothGattCharacteristic) localList2.get(0);
										blockChar = (BluetoothGattCharacteristic) localList2.get(1);
										// Write type 1 is WRITE_TYPE_NO_RESPONSE.
										blockChar.setWriteType(1);// write without response

									}
								}else if (service.getUuid().equals(CONN_CONTROL_SERVICE_UUID)) {
									Logger.withTag("BleImplV1x").debug("found conn-control on devices");
									connControlService = service;
									List<BluetoothGattCharacteristic> localList1 = connControlService.getCharacteristics();
									// connReqChar and connControlChar are taken by position, the
									// second and third characteristics of the service, not by
									// UUID.
									if ((localList1 != null) && (localList1.size() >= 3)) {
										connReqChar = (BluetoothGattCharacteristic) localList1.get(1);
										connControlChar = (BluetoothGattCharacteristic) localList1.get(2);
									} else {
										Logger.withTag("BleImplV1x").error("not found conn. cc_service characteristics");		
									}	
								}
							}
						}
						if ((openDoorChar!=null)&&(paramChar!=null)
								&&(stringChar!=null)&&(notifyChar!=null)
								&&(infoChar!=null))
							bGetSC = true;
				}

				if (bGetSC == false) {
					Logger.withTag("BleImplV1x").error("getGattServices error");
					BleDoorController.this.disconnect();
				} else {
					state = 5;
					broadcastStatus("lope.door.ACTION_BLE_RET_STATUS", 3);
				}	
				} else {
					Logger.withTag("BleImplV1x").error("onServicesDiscovered error: " + status);
					disconnect();
				}
				break;
			// The retry branch (below) applies only while connecting (state 1), with fewer than
			// two retries used, a failed status and no connected state. Example: the first failure
			// moves retryCount from 0 to 1 and reconnects after 2 s; the third failure falls
			// through, resets the count, closes the gatt and broadcasts status 0.
			case 1000: // connection state changed
				if (gatt == null) {
					Logger.withTag("BleImplV1x").error("mBluetoothGatt not created!");
					state = 0;
					
				}else if ((state==1)
						&&(retryCount<MAX_RETRY_COUNT)
						&&(status!=BluetoothGatt.GATT_SUCCESS)
						&&(msg.arg2 != BluetoothProfile.STATE_CONNECTED)){
					// if continuous error, reconnect
					Logger.withTag("BleImplV1x").warn("connect abnormal. status: " + status + ", state: " + msg.arg2
									+ ", retry: " + retryCount);
					retryCount = (retryCount+1);
					//reconnect here..
					state = 0;
					// State 0 is set first so that the connect call from message 1007 does not
					// return early; it also closes the leftover gatt before opening a new one.
					mainHandler.removeMessages(1007);
					mainHandler.sendEmptyMessageDelayed(1007, CONNECT_RETRY_DELAY);
				}else{
					retryCount = 0;
					// Any report of the connected state counts as success, whatever the status.
					if (msg.arg2 == BluetoothProfile.STATE_CONNECTED) {
						if (state == 4) {
							Logger.withTag("BleImplV1x").warn("already discovering.");
						} else{
							// State 4 guards against a second connected report starting discovery
							// twice; state 3 holds only while discoverServices is being called.
							state = 3;
						   if(gatt.discoverServices()){
						    state = 4;
						   }else {
							    BleDoorController.this.disconnect();
							    Logger.withTag("BleImplV1x").error("start discoverServices error!");
						   }
						}
					} else {
						// Any state other than connected closes the gatt and reports status 0.
						state = 0;
						closeGatt();
						Logger.withTag("BleImplV1x").warn("Disconnected from GATT server.");
						broadcastStatus("lope.door.ACTION_BLE_RET_STATUS",0);
					}		
				}
				break;
			// notification
			case 1002:
				// The characteristic's value is read here on the main looper; only notifyChar and
				// identifyChar are acted on.
				BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) msg.obj;
				Logger.withTag("BleImplV1x").debug("onCharacteristicChanged " + characteristic.getUuid().toString());
				busy = false;
				if (characteristic == notifyChar) {
					// Format 17 is FORMAT_UINT8. The values map to statuses as follows: 85 to 7,
					// 95 to 8, 117 to 26, 122 to 27, 106 to 25 and 101 to 24.
					int notifyValue = characteristic.getIntValue(17, 0);
                    int notifyCode;
                    if (notifyValue == 85) {
                        Logger.withTag("BleImplV1x").info("open door ok in notify");
                        notifyCode = 7;
					}else if (notifyValue == 95)
					{
						Logger.withTag("BleImplV1x").info("open door password error in notify");
						notifyCode = 8;
					}else if (notifyValue == 117)
					{
						Logger.withTag("BleImplV1x").info("set password ok in notify");
						notifyCode = 26;
					}else if (notifyValue == 122)
					{
						Logger.withTag("BleImplV1x").info("set password error in notify");
						notifyCode = 27;
					}
					else if (notifyValue == 106)
					{
						Logger.withTag("BleImplV1x").info("set key error in notify");
						notifyCode = 25;
					}else if (notifyValue == 101)
					{
						Logger.withTag("BleImplV1x").info("set key ok in notify");
						notifyCode = 24;
					}else
					{
						// unknown notification values are ignored
						break;
					}
					broadcastStatus("lope.door.ACTION_BLE_RET_STATUS",notifyCode);
					
				} 
				else if (characteristic == identifyChar) {
					
					byte[] arrayOfByte = characteristic.getValue();
					// The two little-endian 16-bit values are read with bytesToShort. Bytes {0x03,
					// 0x00, 0x00, 0x10} give n1 = 3, which is version 1 and type 2, and n2 = 4096,
					// which is a size of 16384 bytes.
					short n1 = bytesToShort(arrayOfByte[1], arrayOfByte[0]);
					short n2 = bytesToShort(arrayOfByte[3], arrayOfByte[2]);
					int nVersion = n1 >> 1;
					int nType = (n1 & 0x0001) == 1 ? 2: 1;
					// Size arrives in 4-byte words, the same unit that programFirmware divides by
					// 4 to count 16-byte blocks.
					int nSize = n2 * 4;
					Intent localintent = new Intent("lope.door.ACTION_FIRMWARE_VERSION");
					localintent.putExtra("lope.door.EXTRA_FW_VERSION", nVersion);
					localintent.putExtra("lope.door.EXTRA_FW_TYPE", nType);
					localintent.putExtra("lope.door.EXTRA_FW_SIZE", nSize);
					context.sendBroadcast(localintent);
				}

				break;
				//read data
			case 1003: {
                BluetoothGattCharacteristic characteristic0 = (BluetoothGattCharacteristic) msg.obj;
                int nReason = msg.arg1;
                Logger.withTag("BleImplV1x").debug("onCharacteristicRead " + nReason);
                BleDoorController.this.busy = false;
                // Only a successful read of paramChar is reported, as status 22 with its first
                // byte as an unsigned value in EXTRA_DATA.
                if (characteristic0 == BleDoorController.this.paramChar) {
                    if (nReason == BluetoothGatt.GATT_SUCCESS) {
                        int nSec = characteristic0.getIntValue(17, 0);
                        Logger.withTag("BleImplV1x").debug("read char2 = " + nSec);
                        Intent localIntent1 = new Intent("lope.door.ACTION_BLE_RET_STATUS");
                        localIntent1.putExtra("lope.door.EXTRA_STATUS", 22);
                        localIntent1.putExtra("lope.door.EXTRA_DATA", nSec);
                        BleDoorController.this.context.sendBroadcast(localIntent1);
                    }
                }
            }
            break;
            // write characteristic
			case 1004: {

                BluetoothGattCharacteristic characteristic1 = (BluetoothGattCharacteristic) msg.obj;
                int nWR = msg.arg1;
                // Clearing busy here is what releases writeCharacteristicWait on the worker
                // thread.
                busy = false;
                if (characteristic1 == paramChar) {
                    if (nWR == BluetoothGatt.GATT_SUCCESS){
                        Logger.withTag("BleImplV1x").debug("onCharacteristicWrite char2 success");
						broadcastStatus("lope.door.ACTION_BLE_RET_STATUS", 20);
                    }
                } else if (characteristic1 == connControlChar){
					if (nWR == BluetoothGatt.GATT_SUCCESS) {
						Logger.withTag("BleImplV1x").debug("onCharacteristicWrite cc_service_char3 success");
					}
				} else if (characteristic1 == openDoorChar && state == 6) {
					// the open write is done; the lock answers on the notify characteristic
					state = 5;
				}
            }
            break;
            
			case 1005: // descriptor read
				// Descriptor callbacks also clear busy, which lets message 2000 proceed past
				// waitIdle after its descriptor write.
				busy = false;
				break;
           
			case 1006: // descriptor write
				busy = false;
				break;
			// The reconnect uses the address and refresh flag saved by the last connect call.
			case 1007: // reconnect
				connect(macAddress,refreshOnConnect);
				break;
			default:
				break;
			}
		}

	};

	// Blocking firmware steps run on this thread so that the main looper stays free to deliver the
	// callbacks that clear busy.
	handlerThread = new HandlerThread("Lope BLE V1");
	handlerThread.start();

	this.workerHandler = new Handler(this.handlerThread.getLooper()) {
		@Override
		public void handleMessage(Message msg) {

		   boolean bRet = false;
           switch (msg.what) {
			// Each step runs only if the previous one succeeded. busy is set before the descriptor
			// write so that its 1006 callback can be awaited, and the values 0 and 1 are then each
			// written to identify and awaited. Answers arrive as identify notifications handled in
			// message 1002.
			case 2000: {
				// enable identify notifications, then query the firmware image info
				BluetoothGatt gatt = BleDoorController.this.gatt;
				// Local copies are used because the main looper may null these fields at any time.
				BluetoothGattCharacteristic identify = identifyChar;
           	   if ((gatt == null) || (identify == null)) {
			    Logger.withTag("BleImplV1x").error("Gatt or Identify characteristic null. ");
			    bRet = false;
			} else {
				// checkGatt runs before busy is set, so a write already in flight makes this
				// request fail.
				if (!BleDoorController.this.checkGatt()) {
					bRet = false;
				} else if (!gatt.setCharacteristicNotification(identify, true)) {
					bRet = false;
				} else {
        		   BluetoothGattDescriptor descriptor = identify
					.getDescriptor(CLIENT_CONFIG_UUID);
	 				if (descriptor == null) {
	 					bRet = false;
	 				} else {
	 					bRet = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
	 					if (bRet)
	 					{
	 						busy = true;
	 						bRet = gatt.writeDescriptor(descriptor);
	 						if (!bRet) {
	 							busy = false;
	 						}
	 					}
	 				}					
				}
				if (bRet) {
					bRet = BleDoorController.this.waitIdle();
				}
				if (bRet) {
					bRet = BleDoorController.this.writeByteValue(identify, (byte) 0);
				}
				if (bRet) {
					bRet = BleDoorController.this.writeByteValue(
							identify, (byte) 1);
				}
			}
			}
			break;
			case 2001: {
				// msg.obj must hold the firmware file path as a String.
				String str = (String) msg.obj;
				BleDoorController.this.programFirmware(str);
			}
			break;
			default:
				break;
			}
		}
	};
	
    }//end constructor
	
	/**
	 * This returns true if a connection was started or one is already active, and false for an
	 * invalid MAC address or when the device or gatt cannot be obtained. Readiness is reported
	 * later by the status 3 broadcast.
	 */
	@Override
	public boolean connect(String address,boolean refreshOnConnect) {
		boolean bRet = false;
		if (!BluetoothAdapter.checkBluetoothAddress(address)) {
			Logger.withTag("BleImplV1x").error("connect MAC error. " + address);

		} else {
			this.macAddress = address;
			this.refreshOnConnect = refreshOnConnect;
			// Address and flag are stored before this check, so a pending 1007 retry will use the
			// latest values even when this call does nothing.
			if (this.state != 0) {
				Logger.withTag("BleImplV1x").info("already connected. current state: " + this.state);
				bRet =  true;
			} else {
				BluetoothDevice device = this.bluetoothAdapter.getRemoteDevice(address);
				if (device == null) {
					Logger.withTag("BleImplV1x").error("BluetoothDevice not found.");
				}else{
					// A gatt still open here is closed first so that two connections are never
					// held at once.
					if (this.gatt != null) {
						Logger.withTag("BleImplV1x").warn("Ble gatt not close gracefully.");
						closeGatt();
					}
					// autoConnect is false, which asks for a direct connection attempt rather than
					// a background one.
					this.gatt = device.connectGatt(this.context, false,
							this.gattCallback);
					if (this.gatt == null) {
						Logger.withTag("BleImplV1x").error(
								"connecting to BluetoothDevice error");
					} else {
						// With refreshOnConnect set, the cached service list is cleared before
						// discovery, which is useful after a firmware change.
						if(refreshOnConnect)refreshGatt(this.gatt);
						Logger.withTag("BleImplV1x").debug(
								"connecting to Bluetooth Device. " + address);
						state = 1;
						bRet =  true;
					}
				}
			}
		}
		return bRet;

	}

}
