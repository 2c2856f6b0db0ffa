/*
 * Drives a Bluetooth NFC reader of the Acr1255uj1Reader kind through a chain of asynchronous
 * callbacks and reports each outcome to a BleForNfcCallBack on the Handler's thread. scanCallback
 * connects a device whose name matches over GATT. On connection the reader manager detects the
 * reader, notifications are enabled, then authentication and a battery request are sent, and a
 * successful authentication starts auto polling. A card status change of 2 starts page-by-page
 * reads whose hex responses pile up in shared fields until an end marker appears; the text after
 * the start marker is then decoded and delivered. The timer thread and the response listener lock
 * on this object because both touch that read state.
 */
package com.branoro.web.plugin;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.acs.bluetooth.Acr1255uj1Reader;
import com.acs.bluetooth.BluetoothReader;
import com.acs.bluetooth.BluetoothReaderGattCallback;
import com.acs.bluetooth.BluetoothReaderManager;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 1255 蓝牙读卡器工具类
 */
public class BleForNfcOpr {

    private final static String TAG = BleForNfcOpr.class.getSimpleName();
    /**
     * Counts pages read past the first one for the current card. getCurrentHexIndex adds
     * GET_CONTENT_START_INDEX to it, so 0 reads index 04. The card-status timer task resets it to
     * 0 before each card.
     */
    private int mCurrentCommandIndex = 0;

    /**
     * This activity will be used as the context.
     */
    private Context mContext;

    /**
     * This is the bluetooth reader object
     */
    private BluetoothReader mBluetoothReader;

    /**
     * This is the callback object used wben connecting to a Bluetooth Gatt Server.
     */
    private BluetoothReaderGattCallback mGattCallback;

    /**
     * The Bluetooth Gatt object use to managed the Bluetooth Gatt Server connection.
     * Through this object, the API call the service discovery, read and write characteristics
     * of the Gatt Server.
     */
    private BluetoothGatt mBluetoothGatt;

    /**
     * This is the bluetooth manager object use to detect bluetooth reader.
     */
    private BluetoothReaderManager mBluetoothReaderManager;

    /**
     * Uppercase hex of every APDU response for the current card, joined in order. The response
     * listener appends to it and then trims and cuts it in place while parsing. The timer task
     * clears it.
     */
    private String mCommandResult = "";

    /**
     * Set once an end marker at an even index has been seen in mCommandResult. It stays true until
     * the timer task resets it, so any later response goes straight to parsing instead of asking
     * for another page.
     */
    private boolean mHasEndFlag = false;

    /**
     * Codes from 10001 upward belong to this class and share the onError channel with the small
     * error codes that the reader callbacks pass in.
     */
    private final static int ERROR_BLE_INIT = 10001;
    private final static int ERROR_BLE_READER_FAIL = 10002;
    private final static int ERROR_DEVICE = 10003;
    private final static int ERROR_AUTH_FAIL = 10004;
    private final static int ERROR_6300 = 10005;
    private final static int ERROR_DATA_FORMAT = 10006;
    private final static int ERROR_TIMEOUT = 10007;

    /**
     * Sent by startPolling through transmitEscapeCommand; AUTO_POLLING_STOP is sent the same way
     * by stopPolling.
     */
    private static final byte[] AUTO_POLLING_START = {
            (byte) 0xE0, (byte) 0x00, (byte) 0x00, (byte) 0x40, (byte) 0x01
    };

    private static final byte[] AUTO_POLLING_STOP = {
            (byte) 0xE0, (byte) 0x00, (byte) 0x00, (byte) 0x40, (byte) 0x00
    };

    /**
     * Encoded as UTF-8 by startAuthenticate and passed to authenticate as the master key.
     */
    private static final String DEFAULT_1255_MASTER_KEY = "ACR1255U-J1 Auth";

    private static final String DEFAULT_1255_APDU_COMMAND = "FFCA000000";

    /**
     * Content starts after the first D101 found; everything from an FE at an even index onward is
     * cut away by clearFEFlag.
     */
    private static final String GET_CONTENT_START_FLAG = "D101";

    private static final String GET_CONTENT_END_FLAG = "FE";

    /**
     * Added to mCurrentCommandIndex to form the page byte of each read command.
     */
    private static final int GET_CONTENT_START_INDEX = 4;

    private BleForNfcCallBack mCallBack;

    private Handler mHandler;

    /**
     * Filled by scanCallback and handed to onLostBle and onConnectedBLe.
     */
    private String mDeviceName, mDeviceAddress;
    private int mConnectState;


    public BleForNfcOpr(Context context) {
        // Without a callback every notify method does nothing, so errors and results are dropped.
        this(context, null);
    }

    public BleForNfcOpr(Context context, BleForNfcCallBack callBack) {
        mContext = context;
        mCallBack = callBack;
        // The no-argument Handler binds to the calling thread's Looper, so the object must be
        // built on a thread that has one. Every BleForNfcCallBack method then runs on that thread
        // rather than on Bluetooth or timer threads.
        mHandler = new Handler();
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * 扫描获取设备
     *
     * @param btd 扫描到的蓝牙设备
     */
    @SuppressLint("DefaultLocale")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void scanCallback(BluetoothDevice btd) {

        //找到该设备立即停止扫描
        String content = btd.getName();

        // Matching is a case-insensitive substring test on the advertised name. A device with no
        // name is ignored.
        if (!TextUtils.isEmpty(content) && content.toLowerCase().contains("ACR1255U".toLowerCase())) {

            onStopScan();

            mDeviceName = btd.getName();
            mDeviceAddress = btd.getAddress();

            // The callback and the manager must exist before connectGatt, because the connection
            // listener calls detectReader on mBluetoothReaderManager with mGattCallback. Each
            // match builds fresh instances of both.
            initBLEReaderCallBack();

            try {
                // Blocks the caller's thread for 50 ms before connecting. An interrupt only prints
                // the stack trace, and the connect still happens.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            //Connect to the Bluetooth Gatt Server
            mBluetoothGatt = btd.connectGatt(mContext, false, mGattCallback);

        }
    }

    /**
     * 停止扫描设备
     */
    public void onStopScan() {

    }

    /**
     * 连接上蓝牙读卡器回调
     */
    @SuppressLint("NewApi")
    private void initBLEReaderCallBack() {
        // Set the Gatt Callback object.
        mGattCallback = new BluetoothReaderGattCallback();

        // Set GATT Callback listener
        mGattCallback.setOnConnectionStateChangeListener(new BluetoothReaderGattCallback.OnConnectionStateChangeListener() {
            /**
             * 连接状态回调
             */
            @Override
            public void onConnectionStateChange(final BluetoothGatt gatt, final int state, final int newState) {
                // Any status other than success is treated as a lost link, whatever newState is.
                // The reader reference is dropped and the Gatt closed, so reconnecting needs a new
                // scanCallback.
                if (state != BluetoothGatt.GATT_SUCCESS) {
                    /**
                     * 蓝牙已断开
                     */
                    notifyLostBle();
                    mBluetoothReader = null;
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                    }
                } else {
                    /**
                     * 蓝牙已连接
                     */
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // Listeners hear of the link first, then reader detection runs; its result
                        // arrives in onReaderDetection.
                        notifyConnectBle();
                        if (mBluetoothReaderManager != null) {
                            mBluetoothReaderManager.detectReader(gatt, mGattCallback);
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        notifyLostBle();
                        mBluetoothReader = null;
                        if (mBluetoothGatt != null) {
                            mBluetoothGatt.close();
                            mBluetoothGatt = null;
                        }
                    }
                }
            }
        });
        /**
         * 蓝牙读卡器管理
         */
        // Initialize the Bluetooth Reader Manager.
        mBluetoothReaderManager = new BluetoothReaderManager();

        // Only an Acr1255uj1Reader continues the chain. Any other reader type is reported as lost
        // and disconnected.
        mBluetoothReaderManager.setOnReaderDetectionListener(new BluetoothReaderManager.OnReaderDetectionListener() {
            @Override
            public void onReaderDetection(BluetoothReader reader) {
                //暂时只适配兼容该款读卡器
                if (reader instanceof Acr1255uj1Reader){
                    mBluetoothReader = reader;
                    // Listeners are registered before enableNotification is called, so the
                    // completion callback for that call is already in place when it fires.
                    initCallBackListener();
                    activateReader(reader);
                }else {
                    notifyLostBle();
                    disconnectReader();
                }

            }
        });
    }

    /**
     * Initialize Bluetooth Reader listeners.
     */
    private void initCallBackListener() {

        // Registers one listener per step of the chain. The notification, authentication and
        // response listeners are set only for an Acr1255uj1Reader, the card-status listener for
        // any non-null reader, and the battery listener again only for an Acr1255uj1Reader.
        if (mBluetoothReader != null) {
            if (mBluetoothReader instanceof Acr1255uj1Reader) {
                mBluetoothReader.setOnEnableNotificationCompleteListener(new BluetoothReader.OnEnableNotificationCompleteListener() {
                    @Override
                    public void onEnableNotificationComplete(BluetoothReader reader, final int result) {
                        // On success, authentication and the battery request are both sent. The
                        // authentication result continues in onAuthenticationComplete and the
                        // battery result in onBatteryLevelAvailable.
                        if (result == BluetoothGatt.GATT_SUCCESS) {
                            if (mBluetoothReader == null) {
                                notifyToError(ERROR_BLE_READER_FAIL);
                            } else if (!(mBluetoothReader instanceof Acr1255uj1Reader)) {
                                notifyToError(ERROR_DEVICE);
                            } else {
                                startAuthenticate();
                                getBatteryLevel();
                            }
                        } else {
                            notifyToError(ERROR_BLE_INIT, "读取设备失败 GATT:" + result);
                        }
                    }
                });

                mBluetoothReader.setOnAuthenticationCompleteListener(new BluetoothReader.OnAuthenticationCompleteListener() {
                    @Override
                    public void onAuthenticationComplete(BluetoothReader bluetoothReader, final int errorCode) {
                        // Polling starts only on a zero error code, and startPolling posts
                        // onConnected, so onConnected signals an authenticated reader, not merely
                        // a link.
                        if (errorCode == 0) {
                            startPolling();
                        } else {
                            notifyToError(ERROR_AUTH_FAIL, "设备认证失败");
                        }
                    }
                });

                mBluetoothReader.setOnResponseApduAvailableListener(new BluetoothReader.OnResponseApduAvailableListener() {
                    @Override
                    public void onResponseApduAvailable(BluetoothReader bluetoothReader, byte[] apdu, final int errorCode) {
                        // Held for the whole response so the timer task cannot reset
                        // mCommandResult, mCurrentCommandIndex or mHasEndFlag halfway through a
                        // parse.
                        synchronized (BleForNfcOpr.this) {
                        // Only a zero error code with a non-empty array is parsed; anything else
                        // is passed to onError with its mapped text.
                        if (errorCode == 0 && apdu != null && apdu.length > 0) {
                            String tmp = bytesToHexString(apdu);
                            // A response whose hex is exactly 6300 is reported as ERROR_6300 and
                            // no further page is requested; the next card status change of 2
                            // starts over.
                            if (tmp != null && !"6300".equals(tmp)) {
                                mCommandResult += tmp;

                                // The end marker counts only at an even index, that is on a byte
                                // boundary of the hex. In 0AFE the last FE is at index 2 and
                                // counts. In AFE0 it is at index 1, straddles two bytes, and
                                // another page is read instead.
                                int endFlagIndex = mCommandResult.lastIndexOf(GET_CONTENT_END_FLAG);

                                if (mHasEndFlag || (-1 != endFlagIndex && endFlagIndex % 2 == 0)) {

                                    mHasEndFlag = true;

                                    // Found before clearFEFlag runs. Trimming only removes a tail,
                                    // so this index stays valid whenever the marker lies before
                                    // the cut.
                                    int startFlagIndex = mCommandResult.indexOf(GET_CONTENT_START_FLAG);

                                    clearFEFlag();

                                    if (-1 != startFlagIndex) {
                                        // After this cut the string begins right after D101. Hex 2
                                        // to 4 is the type checked next, and hex 4 to 6 is the
                                        // byte whose low six bits size the prefix to skip.
                                        mCommandResult = mCommandResult.substring(startFlagIndex + GET_CONTENT_START_FLAG.length());

                                        // More than 6 hex characters are needed so that both the
                                        // type and the size byte are present.
                                        if (mCommandResult.length() > 6) {
                                            String s_type = mCommandResult.substring(2, 4);

                                            if ("54".equals(s_type)) {

                                                byte[] len = hexString2Bytes(mCommandResult.substring(4, 6));

                                                if (len != null && len.length > 0) {
                                                    // Low six bits times two hex characters, plus the 6
                                                    // characters already read. Example: byte 02 gives
                                                    // 2*2+6 = 10, so text starts at hex index 10; byte
                                                    // 45 gives 5*2+6 = 16.
                                                    int s_encoding_len = (len[0] & 0x3f) * 2 + 6;

                                                    //跳过头部和语言编码，得到文本内容的起始位置
                                                    if (mCommandResult.length() > s_encoding_len) {
                                                        // What is left after the skip, up to where
                                                        // clearFEFlag cut, is decoded and delivered. The
                                                        // return keeps the format error below from also
                                                        // firing.
                                                        mCommandResult = mCommandResult.substring(s_encoding_len);

                                                        notifyScanNfcInfo(hexString2String(mCommandResult));

                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Reached when the start marker, the type, the size byte or
                                    // enough characters after the prefix are missing.
                                    notifyToError(ERROR_DATA_FORMAT,"该NFC芯片无法识别");

                                } else {

                                    // No end marker yet, so the page counter advances and the next
                                    // page is requested. Its response comes back into this
                                    // listener and is appended.
                                    mCurrentCommandIndex++;

                                    getCardContent();

                                }
                            } else {
                                notifyToError(ERROR_6300, "请停留久一点");
                            }
                        } else {
                            // Reader error codes pass through unchanged with getErrorString text.
                            // Only the one-argument notifyToError turns 1002 into ERROR_TIMEOUT.
                            notifyToError(errorCode, getErrorString(errorCode));
                        }
                        }
                    }
                });
            }

            mBluetoothReader.setOnCardStatusChangeListener(new BluetoothReader.OnCardStatusChangeListener() {
                @Override
                public void onCardStatusChange(BluetoothReader bluetoothReader, final int state) {
                    // Only state 2 starts a read. A new Timer thread runs the task 100 ms later;
                    // the task resets the read state and sends the first page request under the
                    // same lock as the response listener.
                    if (state == 2) {

                        Timer timer = new Timer();

                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                synchronized (BleForNfcOpr.this) {
                                mCommandResult = "";
                                mCurrentCommandIndex = 0;
                                mHasEndFlag = false;
                                getCardContent();
                                }
                            }
                        };

                        timer.schedule(timerTask, 100);

                    }
                }

            });


             // 1255 蓝牙读卡器
            if (mBluetoothReader instanceof Acr1255uj1Reader) {
                ((Acr1255uj1Reader) mBluetoothReader).setOnBatteryLevelAvailableListener(new Acr1255uj1Reader.OnBatteryLevelAvailableListener() {
                    @Override
                    public void onBatteryLevelAvailable(BluetoothReader bluetoothReader, final int batteryLevel, final int errorCode) {
                        // A zero code delivers the level; any other code goes to onError with its
                        // mapped text.
                        if (errorCode == 0) {
                            notifyBatteryLevel(batteryLevel);
                        } else {
                            notifyToError(errorCode, getErrorString(errorCode));
                        }
                    }
                });
            }
        }
    }

    /**
     * Enable notification for Bluetooth Reader
     *
     * @param reader Bluetooth Reader to be enabled.
     */
    private void activateReader(BluetoothReader reader) {
        // Checks the argument and the field. onReaderDetection passes the same object it has just
        // stored, so both refer to one reader.
        if (reader != null && mBluetoothReader instanceof Acr1255uj1Reader) {
            mBluetoothReader.enableNotification(true);
        }
    }

    /**
     * Disconnect Bluetooth Gatt
     */
    @SuppressLint("NewApi")
    public void disconnectReader() {
        // Stopping polling needs mBluetoothReader. When it is null, for instance after a lost
        // link, this posts ERROR_BLE_READER_FAIL before disconnecting.
        stopPolling();
        if (mGattCallback != null) {
            // Clearing the field does not detach the callback already handed to connectGatt, so
            // the disconnect state change still arrives there, and the listener closes and clears
            // mBluetoothGatt.
            mGattCallback = null;
        }
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }

    }

    /**
     * 认证蓝牙读卡器设备
     */
    private void startAuthenticate() {

        byte[] masterKey = null;

        try {
            // UTF-8 is a charset every Java platform must support. A false return from
            // authenticate means the request was not sent; the actual outcome arrives in
            // onAuthenticationComplete.
            masterKey = DEFAULT_1255_MASTER_KEY.getBytes("UTF-8");

            if (masterKey != null && masterKey.length > 0) {
                boolean result = mBluetoothReader.authenticate(masterKey);

                if (!result) {
                    notifyToError(ERROR_BLE_READER_FAIL);
                }

            } else {
                notifyToError(ERROR_DATA_FORMAT);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            notifyToError(ERROR_DATA_FORMAT);
        }


    }

    /**
     * Enable Auto Polling for Bluetooth Reader
     */
    public void startPolling() {
        // onConnected is posted before the escape command is sent, so it fires even when sending
        // fails and ERROR_BLE_READER_FAIL follows.
        notifyConnected();
        if (mBluetoothReader == null || !mBluetoothReader.transmitEscapeCommand(AUTO_POLLING_START)) {
            notifyToError(ERROR_BLE_READER_FAIL);
        }
    }

    private void notifyConnected() {
        if (mCallBack != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onConnected();
                }
            });
        }
    }

    /**
     * Disable Auto Polling for Bluetooth Reader
     */
    public void stopPolling() {
        // A null reader and a failed send are reported the same way.
        if (mBluetoothReader == null || !mBluetoothReader.transmitEscapeCommand(AUTO_POLLING_STOP)) {
            notifyToError(ERROR_BLE_READER_FAIL);
        }
    }

    private void getCardUUID() {
        if (mBluetoothReader == null) {
            notifyToError(ERROR_BLE_READER_FAIL);
        } else {
            byte[] apduCommand = hexString2Bytes(DEFAULT_1255_APDU_COMMAND);

            if (apduCommand != null && apduCommand.length > 0) {
                boolean result = mBluetoothReader.transmitApdu(apduCommand);

                if (!result) {
                    notifyToError(ERROR_BLE_READER_FAIL);
                }
            } else {
                notifyToError(ERROR_DATA_FORMAT);
            }
        }
    }

    private void getCardContent() {
        if (mBluetoothReader == null) {
            notifyToError(ERROR_BLE_READER_FAIL);
        } else {
            // Builds the read command from a fixed prefix, the two-digit page index and a fixed
            // suffix. With mCurrentCommandIndex 0 it is FFB0000404; with 12 it is FFB0001004.
            byte[] apduCommand = hexString2Bytes("FFB000" + getCurrentHexIndex() + "04");

            if (apduCommand != null && apduCommand.length > 0) {
                boolean result = mBluetoothReader.transmitApdu(apduCommand);

                if (!result) {
                    notifyToError(ERROR_BLE_READER_FAIL);
                }
            } else {
                notifyToError(ERROR_DATA_FORMAT);
            }
        }
    }

    private String getCurrentHexIndex() {
        // Example: counter 6 gives 6+4 = 10, hex A, padded to 0A. From counter 252 the index has
        // three digits, the command string has odd length, and hexString2Bytes throws
        // IllegalArgumentException.
        String index = Integer.toHexString(mCurrentCommandIndex + GET_CONTENT_START_INDEX).toUpperCase();

        if (1 == index.length()) {
            index = "0" + index;
        }

        return index;
    }

    private void clearFEFlag() {

        // Cuts mCommandResult at its last FE again and again while that FE sits at an even index.
        // Example: 41FE00FE becomes 41FE00, then 41. It stops once the last FE is absent or at an
        // odd index, even if an earlier even FE exists.
        if (!TextUtils.isEmpty(mCommandResult)) {

            int fe_index = mCommandResult.lastIndexOf(GET_CONTENT_END_FLAG);

            if (-1 != fe_index && fe_index % 2 == 0) {

                mCommandResult = mCommandResult.substring(0, fe_index);

                clearFEFlag();
            }
        }
    }

    /**
     * 获取当前电量
     */
    public void getBatteryLevel() {
        if (mBluetoothReader == null) {
            notifyToError(ERROR_BLE_READER_FAIL);
        } else {
            // The cast assumes an Acr1255uj1Reader. That holds on the path from
            // onEnableNotificationComplete, which checks first; a public caller with another
            // reader type would get a ClassCastException.
            boolean result = ((Acr1255uj1Reader) mBluetoothReader).getBatteryLevel();

            if (!result) {
                notifyToError(ERROR_BLE_READER_FAIL);
            }
        }
    }

    /**
     * 获取错误码归档
     */
    private String getErrorString(int errorCode) {
        // Maps error codes to tip text. Code 0 gives an empty string, and any unlisted code gets
        // the generic unknown-error text.
        String errorMessage = "";
        switch (errorCode) {
            case 0:
                errorMessage = "";
                break;
            case 1:
                errorMessage = "检验无效";
                break;
            case 2:
                errorMessage = "数据长度非法";
                break;
            case 3:
                errorMessage = "非法的指令";
                break;
            case 4:
                errorMessage = "未知的指令";
                break;
            case 5:
                errorMessage = "卡操作失败";
                break;
            case 6:
                errorMessage = "需要认证设备";
                break;
            case 7:
                errorMessage = "设备电量过低";
                break;
            case 1000:
                errorMessage = "找不到数据的错误";
                break;
            case 1001:
                errorMessage = "对读卡器的写入失败";
                break;
            case 1002:
                errorMessage = "操作超时";
                break;
            case 8:
                errorMessage = "设备认证失败";
                break;
            case 1005:
                errorMessage = "未定义操作";
                break;
            case 1006:
                errorMessage = "非法数据";
                break;
            case ERROR_BLE_READER_FAIL:
                errorMessage = "读卡器未准备好";
                break;
            case ERROR_DEVICE:
                errorMessage = "不识别的设备";
                break;
            case ERROR_DATA_FORMAT:
                errorMessage = "数据格式错误";
                break;
            default:
                errorMessage = "未知错误";
                break;
        }
        return errorMessage;
    }

    private void notifyToError(int errorCode) {
        // This one-argument form is the only place where 1002 is replaced by ERROR_TIMEOUT.
        if(errorCode == 1002){
            //超时
            notifyToError(ERROR_TIMEOUT, getErrorString(ERROR_TIMEOUT));
        }else {
            notifyToError(errorCode, getErrorString(errorCode));
        }

    }

    private void notifyToError(final int errorCode, final String tip) {
        if (mCallBack != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so that onError runs on the Handler's thread. errorCode and tip are
                    // fixed when the Runnable is created.
                    mCallBack.onError(errorCode, tip);
                }
            });
        }
    }

    private void notifyLostBle() {
        // The state is written on the calling thread before posting. The Runnable reads
        // mDeviceName and mDeviceAddress when it runs, so it sees their values at that time.
        mConnectState = BluetoothProfile.STATE_DISCONNECTED;
        if (mCallBack != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onLostBle(mDeviceName, mDeviceAddress);
                }
            });
        }
    }

    private void notifyConnectBle() {
        mConnectState = BluetoothProfile.STATE_CONNECTED;
        if (mCallBack != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onConnectedBLe(mDeviceName, mDeviceAddress);
                }
            });
        }
    }

    private void notifyScanNfcInfo(final String uuid) {
        if (mCallBack != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onScanNfcInfo(uuid);
                }
            });
        }
    }

    private void notifyBatteryLevel(final int batteryLevel) {
        if (mCallBack != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallBack.getBatteryLevel(batteryLevel);
                }
            });
        }
    }

    /**
     * Convert byte array to hex string, cutting off from the last "9000" status word.
     */
    protected String bytesToHexString(byte[] array) {
        String bufferString = "";

        if (array != null) {
            for (int i = 0; i < array.length; i++) {

                // Masking with 0xFF keeps negative bytes to two digits: -1 prints as ff rather
                // than ffffffff. A single digit gets a leading zero.
                String hexChar = Integer.toHexString(array[i] & 0xFF);
                if (hexChar.length() == 1) {
                    hexChar = "0" + hexChar;
                }
                bufferString += hexChar.toUpperCase(Locale.US);
            }
            // Everything from the last 9000 onward is dropped. Example: 01029000 becomes 0102, and
            // a response of only 9000 becomes the empty string.
            int index = bufferString.lastIndexOf("9000");

            if (-1 != index) {
                bufferString = bufferString.substring(0, index);
            }

        }

        return bufferString;
    }

    /**
     * Convert hex string to byte array.<br>
     *
     * @param string - string to be converted
     * @return array of bytes.
     * @throws IllegalArgumentException if string length is odd.
     */
    private static byte[] hexString2Bytes(String string) {
        if (string == null) {
            throw new NullPointerException("string was null");
        } else {
            byte[] ret;
            int len = string.length();

            if (len == 0) {
                ret = new byte[0];
            } else {
                if (len % 2 == 1) {
                    throw new IllegalArgumentException("string length should be an even number");
                }

                ret = new byte[len / 2];

                // getBytes uses the default charset. Each ASCII hex digit encodes as one byte, so
                // tmp lines up with len.
                byte[] tmp = string.getBytes();

                for (int i = 0; i < len; i += 2) {
                    if (!isHexNumber(tmp[i]) || !isHexNumber(tmp[i + 1])) {
                        throw new NumberFormatException("string contained invalid value");
                    }
                    // Example: F and F each decode to 15. 15 shifted left gives F0, and F0 xor 0F
                    // gives FF.
                    ret[i / 2] = uniteBytes(tmp[i], tmp[i + 1]);
                }
            }

            return ret;
        }
    }


    /**
     * Checks if the string is a hexadecimal format.<br>
     *
     * @param string - string to be checked
     * @return <code>true</code> if string is a hexadecimal format. Otherwise <code>false</code>.
     */
    private static boolean isHexNumber(String string) {

        if (string == null) {
            throw new NullPointerException("string was null");
        }

        boolean flag = true;

        for (int i = 0; i < string.length(); i++) {
            char cc = string.charAt(i);
            if (!isHexNumber((byte) cc)) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    /**
     * Checks if the byte is a hexadecimal format.<br>
     *
     * @param value - byte to be checked
     * @return <code>true</code> if byte is a hexadecimal format. Otherwise <code>false</code>.
     */
    private static boolean isHexNumber(byte value) {

        // Accepts the ASCII codes of 0 to 9, A to F and a to f.
        if ((value >= 0x30 && value <= 0x39) || (value >= 0x41 && value <= 0x46) || (value >= 0x61 && value <= 0x66)) {
            return true;
        } else {
            return false;
        }

    }

    private static byte uniteBytes(byte src0, byte src1) {
        // Byte.decode on a single hex digit gives 0 to 15. The shift moves it into the high
        // nibble, and because the low nibble is then zero, xor acts as or.
        byte _b0 = Byte.decode("0x" + new String(new byte[]{src0})).byteValue();
        _b0 = (byte) (_b0 << 4);
        byte _b1 = Byte.decode("0x" + new String(new byte[]{src1})).byteValue();
        byte ret = (byte) (_b0 ^ _b1);
        return ret;
    }
    /**
     * 16进制转换成字符串
     */
    protected String hexString2String(String s) {
        String str = "";
        if (!TextUtils.isEmpty(s)) {
            //16进制字符串转 字符串数组
            byte[] baKeyword = new byte[s.length() / 2];
            // An odd length drops the last character. A pair that fails to parse is logged and
            // leaves a zero byte, and decoding carries on.
            for (int i = 0; i < baKeyword.length; i++) {
                try {
                    baKeyword[i] = (byte) (0xff & Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Uses the platform default charset, which on Android is UTF-8.
            try {
                // 将字节数组使用默认字符集转换成字符串
                str = new String(baKeyword);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return str;
    }
}
