/*
 * Connects to a Bluetooth NFC reader through a bound service and reads text from detected cards.
 * connect() binds the service; once bound, the service callback is installed and a connection to
 * mDeviceAddress is requested. A successful connection triggers a battery check, faster link
 * parameters, a beep and background card search. Each detected card is read on an IO thread, with
 * search paused, and the decoded text goes to notifyScanNfcInfo. Status and errors reach the UI
 * through the handler and callback taken from the owning BleForNfcOpr.
 */
package com.jallatro.base.thridparty.ble.opr;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dk.bleNfc.BleNfcDeviceService;
import com.dk.bleNfc.DeviceManager.BleNfcDevice;
import com.dk.bleNfc.DeviceManager.DeviceManagerCallback;
import com.dk.bleNfc.Exception.CardNoResponseException;
import com.dk.bleNfc.Exception.DeviceNoResponseException;
import com.dk.bleNfc.Tool.StringTool;
import com.dk.bleNfc.card.Ntag21x;
import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.log.Logger;
import com.jallatro.base.thridparty.ble.callback.NfcToBleCallBack;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 蓝牙NFC读卡
 */
public class NewBfnClient extends AbstractBfnClient {

    /**
     * Set in onServiceConnected and cleared only in onServiceDisconnected. Whether it is null
     * decides if connect() binds or reconnects directly.
     */
    private BleNfcDeviceService mBleNfcDeviceService;
    private BleNfcDevice mBleNfcDevice;
    
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The callback is installed before the connection request so that the connect result
            // reaches mDeviceManagerCallback.
            mBleNfcDeviceService =((BleNfcDeviceService.LocalBinder) service).getService();
            mBleNfcDevice = mBleNfcDeviceService.bleNfcDevice;
            mBleNfcDeviceService.setDeviceManagerCallback(mDeviceManagerCallback);
            mBleNfcDevice.requestConnectBleDevice(mDeviceAddress);
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {

            // Only the service reference is dropped; mBleNfcDevice keeps its last value.
            mBleNfcDeviceService = null;
        }
    };

	public NewBfnClient(BluetoothDevice device, BleForNfcOpr opr) {
        // Name and address are copied here, so device must be non-null.
        mDeviceAddress = device.getAddress();
        mDeviceName = device.getName();
        this.mHandler = opr.mHandler;
        this.mUiCallBack = (NfcToBleCallBack) opr.mUiCallBack;
        this.mBleForNfcOpr = opr;
	}

	@Override
	public void connect() {
        // Binding is asynchronous, so on first use the connection request is made later in
        // onServiceConnected, not here.
        if(mBleNfcDeviceService==null) {
            Intent gattServiceIntent = new Intent(FrameworkInitializer.getContext(), BleNfcDeviceService.class);
            FrameworkInitializer.getContext().bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }else{
            mBleNfcDevice.requestConnectBleDevice(mDeviceAddress);
        }
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	@Override
	public void clear() {
        if(mBleNfcDeviceService!=null) {
            mBleNfcDeviceService.setDeviceManagerCallback(null);
            Intent in = new Intent(FrameworkInitializer.getContext(),BleNfcDeviceService.class );
            FrameworkInitializer.getContext().stopService(in);
        }
        if(mBleNfcDevice!=null){
            mBleNfcDevice.requestDisConnectDevice();
        }
        if (mServiceConnection != null) {
            try{
                FrameworkInitializer.getContext().unbindService(mServiceConnection);
                // Nulling the connection makes a repeated clear() skip unbinding. unbindService
                // throws if the connection is not bound, and that exception is caught and logged.
                mServiceConnection = null;
            }catch (Exception e){
                Logger.e2(e);
            }
        }
    }

    @Override
    public void disconnect() {
        // Unlike clear(), this keeps mServiceConnection and does not touch mBleNfcDeviceService,
        // so a later connect() takes the direct-reconnect branch.
        if(mBleNfcDevice!=null){
            mBleNfcDevice.requestDisConnectDevice();
        }
        if(mServiceConnection!=null) {
            try{
                FrameworkInitializer.getContext().unbindService(mServiceConnection);
            }catch (Exception e){
                Logger.e2(e);
            }
        }
    }

    //开启后台自动寻卡，最多尝试11次
    private boolean startAutoSearchCard() throws DeviceNoResponseException {
        boolean isSuc = false;
        // Makes up to 11 attempts and stops at the first success. A DeviceNoResponseException ends
        // the loop and propagates to the caller.
        for(int i=0;i<=10;i++){
            isSuc = mBleNfcDevice.startAutoSearchCard(((byte) 0x14), (byte)0x02);
            if(isSuc)
                break;
        }
        return isSuc;
    }

    //读写卡根据不同类型分开读写
    private boolean readWriteCardDemo(int cardType){
        // Returns false only when reading or parsing throws. An unsupported type or a null card
        // still returns true.
        boolean isSus = false;
        switch (cardType) {
            case 6: // Ultralight EV1 / Ntag21x
                Ntag21x ntag21x = (Ntag21x)mBleNfcDevice.getCard();
                if(ntag21x != null){
                    mHandler.sendEmptyMessage(0);
                    //读取数据
                    try {
                        //从第4页开始读取
                        byte[] readTempBytes = ntag21x.longReadWithScheduleCallback((byte) 0x04, (byte) 0x19, null);

                        // The pages read from page 4 onward are turned into upper-case hex for
                        // parsing.
                        String result = StringTool.byteHexToSting(readTempBytes).toUpperCase();

                        // Finds the first "54" and reads the following byte. Its low six bits,
                        // times two, plus two give the number of hex characters to skip; byte 02
                        // gives 6, which skips that byte and two more. Everything up to the first
                        // "FE" is then decoded as text.
                        int fistIndex = result.indexOf("54")+2;
                        int s_encoding_len = (AbstractBleSearch.hexString2Bytes(result.substring(fistIndex, fistIndex + 2))[0] & 0x3f) * 2 + 2;

                        int lastIndex = result.indexOf("FE");

                        result = AbstractBleSearch.hexString2String(result.substring(fistIndex + s_encoding_len,lastIndex));

                        notifyScanNfcInfo(result);
                    } catch (CardNoResponseException e) {
                        e.printStackTrace();
                        notifyToError("该NFC芯片无法识别");
                        return isSus;
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        notifyToError("该NFC芯片无法识别");
                        return isSus;
                    }
                }
                break;
            default:
            	notifyToError("不支持该类型芯片");
                break;
        }
        return true;
    }

    @SuppressLint("CheckResult")
    private DeviceManagerCallback mDeviceManagerCallback = new DeviceManagerCallback() {

        @Override
        @SuppressLint("CheckResult")
        public void onReceiveConnectBtDevice(boolean blnIsConnectSuc) {
            super.onReceiveConnectBtDevice(blnIsConnectSuc);
            if (blnIsConnectSuc) {
            	notifyConnectBle();
                // The follow-up device commands run on an IO thread after a 500 ms pause, not
                // inside this callback.
                Observable.just(0).subscribeOn(Schedulers.io())
                                  .observeOn(Schedulers.io())
                                  .subscribe(new Consumer<Integer>() {
                                      @Override
                                      public void accept(Integer integer) throws Exception {
                                          try {
                                              Thread.sleep(500);
                                              double dVol = mBleNfcDevice.getDeviceBatteryVoltage();
                                              // Both the low-battery message (below 3.61) and the
                                              // adequate-battery message go through notifyToError.
                                              if (dVol < 3.61) {
                                                  notifyToError("设备电池电量低，请及时充电！");
                                              } else {
                                                  notifyToError("设备电池电量充足！");
                                              }
                                              //连接完成时降低主从机时间间隔，加快读写数据的发送速度
                                              mBleNfcDevice.androidFastParams(true);

                                              //蜂鸣器开启50ms，关闭50ms，响3声
                                              mBleNfcDevice.openBeep(50, 50, 3);
                                              // If the device stops responding at any of these
                                              // steps, the user is asked to reconnect. A false
                                              // return from startAutoSearchCard is not reported.
                                              startAutoSearchCard();
                                          } catch (InterruptedException e) {
                                              e.printStackTrace();
                                          } catch (DeviceNoResponseException e) {
                                              e.printStackTrace();
                                              notifyToError("设备无响应，请重新连接");
                                          }
                                      }
                                  });

            }
        }

        @Override
        public void onReceiveDisConnectDevice(boolean blnIsDisConnectDevice) {
            super.onReceiveDisConnectDevice(blnIsDisConnectDevice);
            // Reports the loss whatever the flag value is.
            notifyLostBle();
        }

        @Override
        public void onReceiveConnectionStatus(boolean blnIsConnection) {
            // This override and the others with no body beyond super only delegate to the base
            // callback.
            super.onReceiveConnectionStatus(blnIsConnection);
        }

        @Override
        public void onReceiveInitCiphy(boolean blnIsInitSuc) {
            super.onReceiveInitCiphy(blnIsInitSuc);
        }

        @Override
        public void onReceiveDeviceAuth(byte[] authData) {
            super.onReceiveDeviceAuth(authData);
        }

        @Override
        @SuppressLint("CheckResult")
        public void onReceiveRfnSearchCard(boolean blnIsSus, final int cardType, final byte[] bytCardSn, byte[] bytCarATS) {
            super.onReceiveRfnSearchCard(blnIsSus, cardType, bytCardSn, bytCarATS);
            // A failed search or card type 0 is ignored.
            if(blnIsSus && cardType != 0){
                final int cardTypeTemp = cardType;
                Observable.just(cardTypeTemp).subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer cardTypeTemp) throws Exception {
                                try {
                                    // When background search is on, it is paused around the read
                                    // and restarted afterwards. Otherwise the RF field is closed
                                    // once reading ends.
                                    boolean isSus;
                                    //读卡过程中关闭后台自动寻卡，读完后再打开
                                    if(mBleNfcDevice.isAutoSearchCard()) {
                                        mBleNfcDevice.stoptAutoSearchCard();
                                        isSus = readWriteCardDemo(cardTypeTemp);
                                        startAutoSearchCard();
                                    }
                                    else{
                                        isSus = readWriteCardDemo(cardTypeTemp);
                                        mBleNfcDevice.closeRf();//读卡结束后关闭射频
                                    }
                                    // The beep pattern signals the result: three 50 ms beeps for
                                    // success, two 100 ms beeps for failure.
                                    if(isSus)
                                        mBleNfcDevice.openBeep(50, 50, 3);
                                    else
                                        mBleNfcDevice.openBeep(100, 100, 2);
                                } catch (DeviceNoResponseException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }

        @Override
        public void onReceiveRfmSentApduCmd(byte[] bytApduRtnData) {
            super.onReceiveRfmSentApduCmd(bytApduRtnData);
        }

        @Override
        public void onReceiveRfmClose(boolean blnIsCloseSuc) {
            super.onReceiveRfmClose(blnIsCloseSuc);
        }

        @Override
        public void onReceiveButtonEnter(byte keyValue) {
            super.onReceiveButtonEnter(keyValue);
        }
    };
    
}
