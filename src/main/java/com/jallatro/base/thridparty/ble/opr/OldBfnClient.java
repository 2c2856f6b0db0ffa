/*
 * Connects to a Bluetooth card reader over GATT and reads a text payload from a tag's data blocks,
 * passing it to the UI callback. connect() first builds the GATT and detection callbacks, then
 * opens GATT 50 ms later. Once connected, the reader manager detects the reader, and only an
 * Acr1255uj1Reader gets listeners. Enabling notifications leads to authentication and a battery
 * query, and successful authentication starts polling. Each card detection resets mCommandResult,
 * mCurrentCommandIndex and mHasEndFlag, then reads blocks one per APDU response until an end flag
 * appears, and finally parses the collected hex.
 */
package com.jallatro.base.thridparty.ble.opr;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.text.TextUtils;

import com.acs.bluetooth.Acr1255uj1Reader;
import com.acs.bluetooth.BluetoothReader;
import com.acs.bluetooth.BluetoothReaderGattCallback;
import com.acs.bluetooth.BluetoothReaderManager;
import com.framework.lib.application.FrameworkInitializer;
import com.jallatro.base.thridparty.ble.callback.NfcToBleCallBack;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * 低版本客户端连接蓝牙读卡器
 */
public class OldBfnClient extends AbstractBfnClient{

    /**应用层从块4开始可以存数据*/
    private static final int GET_CONTENT_START_INDEX = 4;
    /**获取数据起始标志*/
    private static final String GET_CONTENT_START_FLAG = "D101";
    /**获取数据结束标志*/
    private static final String GET_CONTENT_END_FLAG = "FE";
    /**设备连接时默认主密钥*/
    private static final String DEFAULT_1255_MASTER_KEY = "ACR1255U-J1 Auth";
    /**获取卡信息*/
    private static final String DEFAULT_1255_APDU_COMMAND = "FFCA000000";

    /**自动寻卡指令*/
    private static final byte[] AUTO_POLLING_START = { (byte)0xE0, 0x00, 0x00, 0x40, 0x01};
    /**停止寻卡指令*/
    private static final byte[] AUTO_POLLING_STOP = { (byte) 0xE0, 0x00, 0x00, 0x40, 0x00};
    /**寻卡情况下使设备不进入休眠*/
    private static final byte[] NOT_SLEEP = { (byte)0xE0, 0x00, 0x00, 0x48, 0x04 };

    /**
     * Supplied by the constructor, which also copies its name and address; connect() opens GATT on
     * it.
     */
    private BluetoothDevice mBluetoothDevice;

    private BluetoothReaderManager mBluetoothReaderManager;

    /**
     * Set by the delayed connectGatt call and nulled when the connection fails or drops;
     * disconnectReader() acts only while it is non-null.
     */
    private BluetoothGatt mBluetoothGatt;

    /**
     * Set only when detection finds an Acr1255uj1Reader; each command method checks it for null
     * and reports "读卡器未准备好" instead of sending.
     */
    private BluetoothReader mBluetoothReader;

    /**
     * Recreated on every connect() and passed both to connectGatt and to detectReader.
     */
    private BluetoothReaderGattCallback mGattCallback;

    /**
     * Offset of the block being read, counted from block 4; it grows by one for each response that
     * carries no aligned end flag.
     */
    private int mCurrentCommandIndex = 0;

    /**
     * Uppercase hex of all block responses for the current card, each with its text from the last
     * "9000" removed; it is emptied when a card is detected.
     */
    private String mCommandResult = "";

    /**
     * Once true, every further response goes straight to parsing instead of requesting another
     * block.
     */
    private boolean mHasEndFlag = false;

    /**
     * constructor
     * @param bluetoothDevice   蓝牙设备
     * @param bleForTagOpr  BleForNfcOpr
     */
    public OldBfnClient(BluetoothDevice bluetoothDevice, BleForNfcOpr bleForTagOpr) {
        mBluetoothDevice = bluetoothDevice;
        mHandler = bleForTagOpr.mHandler;
        // The cast requires the operator's callback to be a NfcToBleCallBack, otherwise it throws
        // ClassCastException.
        mUiCallBack = (NfcToBleCallBack) bleForTagOpr.mUiCallBack;
        mBleForNfcOpr = bleForTagOpr;

        mDeviceName = mBluetoothDevice.getName();
        mDeviceAddress = mBluetoothDevice.getAddress();
    }

    @Override
    public void connect() {
        // The callbacks must exist before connectGatt runs, because mGattCallback is handed to it.
        initBLEReaderCallBack();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Below API 18 (JELLY_BEAN_MR2) nothing is connected and no callback ever fires.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                    mBluetoothGatt = mBluetoothDevice.connectGatt(FrameworkInitializer.getContext(), false, mGattCallback);
                }
            }
        }, 50);
    }

    @Override
    public void start() {
        startPolling();
    }

    @Override
    public void stop() {
        stopPolling();
    }

    @Override
    public void clear() {
        // Nulling the field does not detach the callback instance already passed to connectGatt.
        if (null != mGattCallback){
            mGattCallback = null;
        }
        disconnectReader();
    }

    @Override
    public void disconnect() {
        clear();
    }

    /**
     * 初始化回调
     */
    @SuppressLint("NewApi")
    private void initBLEReaderCallBack() {
        mGattCallback = new BluetoothReaderGattCallback();
        mGattCallback.setOnConnectionStateChangeListener(new BluetoothReaderGattCallback.OnConnectionStateChangeListener() {
            @Override
            public void onConnectionStateChange(final BluetoothGatt gatt, final int state, final int newState) {
                // Any non-success status counts as a lost connection whatever newState says, and
                // closes the gatt passed to the listener.
                if (state != BluetoothGatt.GATT_SUCCESS) {
                    notifyLostBle();
                    mBluetoothReader = null;
                    gatt.close();
                    mBluetoothGatt = null;
                } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                    notifyConnectBle();
                    if (null != mBluetoothReaderManager) {
                        // Detection runs only after the link is up; its result arrives in
                        // onReaderDetection.
                        mBluetoothReaderManager.detectReader(gatt, mGattCallback);
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    notifyLostBle();
                    mBluetoothReader = null;
                    // Here the stored field is closed, so a disconnect requested by
                    // disconnectReader() ends with the GATT closed and released.
                    if (null != mBluetoothGatt){
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                    }
                }
            }
        });

        mBluetoothReaderManager = new BluetoothReaderManager();
        mBluetoothReaderManager.setOnReaderDetectionListener(new BluetoothReaderManager.OnReaderDetectionListener() {
            @Override
            public void onReaderDetection(BluetoothReader reader) {
                // Any other reader type is rejected by reporting loss and disconnecting.
                if(reader instanceof Acr1255uj1Reader) {
                    mBluetoothReader = reader;
                    // Listeners are registered before notifications are enabled so the completion
                    // callback is not missed.
                    initCallBackListener();
                    activateReader(reader);
                }else{
                    notifyLostBle();
                    disconnectReader();
                }
            }
        });
    }

    private void initCallBackListener(){
        if (null != mBluetoothReader){
            if (mBluetoothReader instanceof Acr1255uj1Reader) {
                mBluetoothReader.setOnEnableNotificationCompleteListener(new BluetoothReader.OnEnableNotificationCompleteListener() {
                    @Override
                    public void onEnableNotificationComplete(BluetoothReader bluetoothReader, final int result) {
                        // Authentication and the battery query are sent only after notifications
                        // succeed, since their results come back through those notifications.
                        if(result == BluetoothGatt.GATT_SUCCESS){
                            if (mBluetoothReader == null ){
                                notifyToError("读卡器未准备好");
                            }else if(mBluetoothReader instanceof Acr1255uj1Reader){
                                // 开启设备身份确认
                                startAuthenticate();
                                // 获取电量
                                getBatteryLevel();
                            }else {
                                notifyToError("不识别的设备");
                            }
                        }else{
                            notifyToError("读取设备失败");
                        }
                    }
                });

                mBluetoothReader.setOnAuthenticationCompleteListener(new BluetoothReader.OnAuthenticationCompleteListener() {
                    @Override
                    public void onAuthenticationComplete(BluetoothReader bluetoothReader, final int errorCode) {
                        // Zero means success; polling and the no-sleep command follow, in that
                        // order.
                        if(errorCode == 0){
                            startPolling(); // 设备识别成功后，开启寻卡
                            setNotSleep();  // 寻卡后使设备不进入休眠
                        }else{
                            notifyToError("设备认证失败");
                        }
                    }
                });

                mBluetoothReader.setOnResponseApduAvailableListener(new BluetoothReader.OnResponseApduAvailableListener() {
                    @Override
                    public void onResponseApduAvailable(BluetoothReader bluetoothReader, final byte[] apdu, final int errorCode) {
                        // An error code, a null apdu or an empty apdu all end in an error message
                        // from getErrorString.
                        if (errorCode == 0 && null != apdu && apdu.length > 0) {
                            final String tmp = bytesToHexString(apdu);
                            // The comparison uses the hex text after bytesToHexString has cut at
                            // "9000".
                            if (null != tmp && !"6300".equals(tmp)) { // 开始读取用户数据
                                mCommandResult += tmp;

                                // "FE" counts as the end only at an even index, that is on a byte
                                // boundary: for "12FE" the index is 2, so reading ends; for "1FE2"
                                // it is 1, so the next block is requested.
                                int endFlagIndex = mCommandResult.lastIndexOf(GET_CONTENT_END_FLAG);
                                if (!mHasEndFlag && (-1 == endFlagIndex || 0 != endFlagIndex % 2)) {
                                    mCurrentCommandIndex++;
                                    getCardContent();
                                } else {
                                    mHasEndFlag = true;

                                    // The start flag is searched before clearFEFlag trims the
                                    // tail, so trimming cannot remove it.
                                    int startFlagIndex = mCommandResult.indexOf(GET_CONTENT_START_FLAG);
                                    clearFEFlag();
                                    if (-1 != startFlagIndex) {
                                        // Everything up to and including "D101" is dropped.
                                        mCommandResult = mCommandResult.substring(startFlagIndex + GET_CONTENT_START_FLAG.length());
                                        // The remainder is read as byte 0 (unused), a type byte at
                                        // chars 2-3 that must be "54", and a byte at chars 4-5
                                        // whose low six bits give a length.
                                        if (mCommandResult.length() > 6){
                                            String s_type = mCommandResult.substring(2,4);
                                            if ("54".equals(s_type)){
                                                byte[] len = AbstractBleSearch.hexString2Bytes(mCommandResult.substring(4,6));
                                                if (null != len && len.length > 0){
                                                    // Example: remainder "00540211224142" has length
                                                    // byte "02", so (2 & 0x3f) * 2 + 6 = 10 chars are
                                                    // skipped, leaving "4142" for hexString2String.
                                                    int s_encoding_len = (len[0] & 0x3f) * 2 + 6;

                                                    if (mCommandResult.length() > s_encoding_len){
                                                        mCommandResult = mCommandResult.substring(s_encoding_len);
                                                        notifyScanNfcInfo(AbstractBleSearch.hexString2String(mCommandResult));
                                                        // Returning here skips the error below; every failed
                                                        // check falls through to it.
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    notifyToError("该NFC芯片无法识别");
                                }
                            } else { // 停留久一点
                                notifyToError("请停留久一点");
                            }
                        } else {
                            notifyToError(getErrorString(errorCode));
                        }
                    }
                });
            }

            mBluetoothReader.setOnCardStatusChangeListener(new BluetoothReader.OnCardStatusChangeListener() {
                @Override
                public void onCardStatusChange(BluetoothReader bluetoothReader, final int sta) {
                    // Any other status value is ignored.
                    if (sta == 2) { // 卡片检测成功
                        // Each detected card resets the read state here, so data from an earlier
                        // card never mixes in, and after 100 ms reading starts again at block 4.
                        mCommandResult = "";
                        mCurrentCommandIndex = 0;
                        mHasEndFlag = false;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getCardContent();
                            }
                        }, 100);
                    }
                }
            });

            if (mBluetoothReader instanceof Acr1255uj1Reader) {
                ((Acr1255uj1Reader) mBluetoothReader).setOnBatteryLevelAvailableListener(new Acr1255uj1Reader.OnBatteryLevelAvailableListener() {
                    @Override
                    public void onBatteryLevelAvailable(BluetoothReader bluetoothReader, final int batteryLevel, final int status) {
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            notifyBatteryLevel(batteryLevel);
                        } else {
                            notifyToError(getErrorString(status));
                        }
                    }
                });
            }
        }
    }

    /**
     * 激活读卡器
     * @param reader
     */
    private void activateReader(final BluetoothReader reader) {
        if(null != reader){
            // The check uses the field rather than the parameter; the outcome arrives in the
            // notification-complete listener.
            if (mBluetoothReader instanceof Acr1255uj1Reader) {
                mBluetoothReader.enableNotification(true);
            }
        }
    }

    /**
     * 断开连接的ble设备
     */
    @SuppressLint("NewApi")
    public void disconnectReader() {
        if(null != mBluetoothGatt){
            // Only requests disconnection; closing happens when the state listener sees
            // STATE_DISCONNECTED.
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * 向设备发送身份确认密钥
     */
    private void startAuthenticate(){
        try {
            byte masterKey[] = DEFAULT_1255_MASTER_KEY.getBytes("UTF-8");
            if (null != masterKey && masterKey.length > 0) {
                // A false return means the request was not sent; the real result comes through the
                // authentication listener.
                if (!mBluetoothReader.authenticate(masterKey)){
                    notifyToError("读卡器未准备好");
                }
            }else{
                notifyToError("数据格式错误");
            }
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            notifyToError("数据格式错误");
        }
    }

    /**
     * 开启寻卡功能
     */
    public void startPolling(){
        if(mBluetoothReader != null) {
            // The same message is used whether the send fails or no reader exists; stopPolling and
            // setNotSleep follow this pattern with other commands.
            if(!mBluetoothReader.transmitEscapeCommand(AUTO_POLLING_START)){
                notifyToError("读卡器未准备好");
            }
        }else{
            notifyToError("读卡器未准备好");
        }
    }

    /**
     * 关闭寻卡功能
     */
    public void stopPolling(){
        if(mBluetoothReader != null) {
            if(!mBluetoothReader.transmitEscapeCommand(AUTO_POLLING_STOP)){
                notifyToError("读卡器未准备好");
            }
        }else{
            notifyToError("读卡器未准备好");
        }
    }

    /**
     * 使设备不进入休眠
     */
    public void setNotSleep(){
        if(mBluetoothReader != null){
            if(!mBluetoothReader.transmitEscapeCommand(NOT_SLEEP)){
                notifyToError("读卡器未准备好");
            }
        }else{
            notifyToError("读卡器未准备好");
        }
    }

    /**
     * 寻卡状态强制执行某些操作时执行
     * @param command
     */
    public void transmitEscapeCommand(byte[] command){
        if(mBluetoothReader != null) {
            // Sends any escape command given by the caller, unchecked.
            if(!mBluetoothReader.transmitEscapeCommand(command)){
                notifyToError("读卡器未准备好");
            }
        }else{
            notifyToError("读卡器未准备好");
        }
    }

    /**
     * 寻到卡发送，获取卡内指定UUID信息
     */
    private void getCardUUID() {
        if (null != mBluetoothReader) {
            // The response goes to the same APDU listener that handles content reads, so it is
            // parsed like block data.
            byte[] apduCommand = AbstractBleSearch.hexString2Bytes(DEFAULT_1255_APDU_COMMAND);
            if (null != apduCommand && apduCommand.length > 0) {
                if (!mBluetoothReader.transmitApdu(apduCommand)) {
                    notifyToError("读卡器未准备好");
                }
            } else {
                notifyToError("数据格式错误");
            }
        } else {
            notifyToError("读卡器未准备好");
        }
    }

    /**
     * 寻到卡发送，获取卡内用户数据
     */
    private void getCardContent() {
        if (null != mBluetoothReader) {
            // The block number is inserted as hex between fixed parts: offset 0 gives
            // "FFB0000404", offset 3 gives "FFB0000704".
            byte[] apduCommand = AbstractBleSearch.hexString2Bytes("FFB000" + getCurrentHexIndex() + "04");
            if (null != apduCommand && apduCommand.length > 0) {
                if (!mBluetoothReader.transmitApdu(apduCommand)) {
                    notifyToError("读卡器未准备好");
                }
            } else {
                notifyToError("数据格式错误");
            }
        } else {
            notifyToError("读卡器未准备好");
        }
    }

    private String getCurrentHexIndex() {
        // Adds the block-4 base and pads to two digits: offset 0 gives "04", offset 12 gives "10".
        // From offset 252 the number is 256, which gives three digits, "100".
        String index = Integer.toHexString(mCurrentCommandIndex + GET_CONTENT_START_INDEX).toUpperCase();

        if (1 == index.length()){
            index = "0" + index;
        }
        return index;
    }

    /**
     * 部分数据多写了FE导致数据的headpos识别为数据的结尾
     * 故需要去除FE
     */
    private void clearFEFlag(){
        // An empty or null string is left alone and ends the recursion.
        if (!TextUtils.isEmpty(mCommandResult)){
            int fe_index = mCommandResult.lastIndexOf(GET_CONTENT_END_FLAG);

            // Cuts from each aligned "FE" at the end: "D10154FEFE" becomes "D10154FE", then
            // "D10154". An odd-index last match stops it, even if an aligned one sits earlier.
            if(-1 != fe_index && 0 == fe_index % 2){
                mCommandResult = mCommandResult.substring(0,fe_index);

                clearFEFlag();
            }
        }
    }

    /**
     * 从卡读取电量
     */
    private void getBatteryLevel() {
        // The cast assumes the reader is an Acr1255uj1Reader; it is called only from that branch.
        if(!((Acr1255uj1Reader) mBluetoothReader).getBatteryLevel()){
            notifyToError("读卡器未准备好");
        }
    }

    /**
     * 错误码对应的错误原因
     * @param errorCode 错误码
     * @return  错误原因
     */
    private String getErrorString(int errorCode) {
        // Zero yields an empty string and unknown codes yield "未知错误"; each branch tests equality,
        // so the position of 8 after 1002 does not change any result.
        return errorCode == 0 ? "" :
                errorCode == 1 ? "检验无效" :
                        errorCode == 2 ? "数据长度非法" :
                                errorCode == 3 ? "非法的指令" :
                                        errorCode == 4 ? "未知的指令" :
                                                errorCode == 5 ? "卡操作失败" :
                                                        errorCode == 6 ? "需要认证设备" :
                                                                errorCode == 7 ? "设备电量过低" :
                                                                        errorCode == 1000 ? "找不到数据的错误" :
                                                                                errorCode == 1001 ? "对读卡器的写入失败" :
                                                                                        errorCode == 1002 ? "操作超时" :
                                                                                                errorCode == 8 ? "设备认证失败" :
                                                                                                        errorCode == 1005 ? "未定义操作" :
                                                                                                                errorCode == 1006 ? "非法数据" : "未知错误";
    }

    /**
     * bytes2HexString
     *
     * @param array data
     * @return hex string
     */
    protected String bytesToHexString(byte[] array) {
        String bufferString = "";
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                // Masking with 0xFF avoids negative values; single digits are zero-padded, so each
                // byte gives two chars.
                String hexChar = Integer.toHexString(array[i] & 0xFF);
                if (hexChar.length() == 1) {
                    hexChar = "0" + hexChar;
                }
                bufferString += hexChar.toUpperCase(Locale.US);
            }
            // The search is on text, not byte pairs: bytes 12 90 00 give "129000", cut to "12",
            // while A9 00 0B give "A9000B", which matches at index 1 and is cut to "A".
            int index = bufferString.lastIndexOf("9000");
            if (-1 != index){
                bufferString = bufferString.substring(0,index);
            }
        }
        return bufferString;
    }
}
