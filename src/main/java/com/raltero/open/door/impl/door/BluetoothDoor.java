/*
 * Opens a Bluetooth door lock through the LopeAPI SDK by chaining its callbacks. openDoor sends
 * the preparation message and calls init on the SDK. A successful init starts a scan, and the scan
 * batch is searched for the lock whose MAC equals the door's device id, which is then opened.
 * Every SDK outcome becomes a result code for onResponse, which reports a message to
 * openDoorListener and clears doorInfo. initDoor must run before openDoor, because it creates the
 * SDK instance and registers the listener that drives this chain.
 */
package com.raltero.open.door.impl.door;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dranoto.smartlife.frame.model.Access;
import com.dranoto.smartlife.frame.model.Lock;
import com.dranoto.smartlife.sdk.ILopeStateListener;
import com.dranoto.smartlife.sdk.LopeAPI;
import com.dranoto.smartlife.sdk.lockcontrol.LopeManager;
import com.raltero.open.door.beans.DoorInfo;
import com.raltero.open.door.utils.MyLog;

import java.util.List;

@SuppressLint("NewApi")
public class BluetoothDoor extends AbstractDoor {

    private Context context;

    /**
     * 初始化蓝牙门禁SDK并注册回调
     */
    @Override
    public void initDoor(Context context) {
        this.context = context;
        // The SDK instance must exist before any LopeAPI.get() call, here at the end of this
        // method and later in openDoor.
        LopeAPI.create(this.context, false);
        // The anonymous listener is built only once per object; later initDoor calls reuse it and
        // only register it again below.
        if (listener == null) {
            listener = new LopeStateAdapter() {
                @Override
                public void onOpenFailed(int reason) {
                    // SDK开门失败码转换为结果码
                    switch (reason) {
                        // Reasons 1, 2 and any unknown reason report code 0 (key error), 3 and 4
                        // report -1 (no authorization), 5 reports 3 (timeout) and 6 reports 4
                        // (Bluetooth disabled). For example, reason 5 reaches onResponse(3) and
                        // the timeout message.
                        case 1:
                            onResponse(0);
                            break;
                        case 2:
                            onResponse(0);
                            break;
                        case 3:
                            onResponse(-1);
                            break;
                        case 4:
                            onResponse(-1);
                            break;
                        case 5:
                            onResponse(3);
                            break;
                        case 6:
                            onResponse(4);
                            break;
                        default:
                            onResponse(0);
                            break;
                    }

                }

                @Override
                public void onInitFail() {
                    onResponse(0);
                }

                @Override
                public void onInitSuccess() {
                    // Scanning starts only after init succeeds, so the lock match below always
                    // follows the init call made in openDoor.
                    LopeAPI.get().startScan(800, false);
                }

                @Override
                public void onOpenSuccess() {
                    onResponse(1);
                }

                @Override
                public void onScanDetectedTogether(List<Lock> list) {
                    // Only the first lock whose MAC exactly equals the door's device id is opened,
                    // using the door's SSID and that lock's firmware version. A null or empty
                    // batch, or a batch with no match, reports code 2.
                    boolean isSearch = false;
                    if (list != null && !list.isEmpty()) {
                        for (Lock l : list) {
                            if (l.getMac().equals(doorInfo.getDeviceId())) {
                                isSearch = true;
                                LopeAPI.get().openLock(l.getMac(), doorInfo.getSsid(), l.getFwVersion());
                                break;
                            }
                        }
                    }
                    if (!isSearch) {
                        onResponse(2);
                    }
                }

                @Override
                public void onScanFail(int result) {
                    // The SDK's result value is ignored; every scan failure is reported as code 2.
                    onResponse(2);
                }
            };
        }
        // Registration happens on every initDoor call and replaces whatever listener the SDK held
        // before.
        LopeAPI.get().setListener(listener);
    }

    /**
     * 开启前准备
     */
    @Override
    public void prepareOpen() {
        if (openDoorListener != null) {
            openDoorListener.onPrepareOpen("准备开门中");
        }
    }

    @Override
    protected boolean isEnvironmentOk() {
        return false;
    }

    @Override
    protected void connect() {

    }

    /**
     * onDestroy compares this instance against the SDK's current listener by identity.
     */
    public ILopeStateListener listener;

    @Override
    protected void onResponse(int code) {
        // Each known code sends the same text to onOpenResult and then to onAfterOpenResult. Any
        // other code notifies no one.
        if (openDoorListener != null) {
            switch (code) {
                case 0://key error
                    openDoorListener.onOpenResult(doorInfo, "密钥错误，开门失败", code);
                    openDoorListener.onAfterOpenResult(doorInfo, "密钥错误，开门失败", code);
                    break;
                case -1://no right
                    openDoorListener.onOpenResult(doorInfo, "门禁服务没有授权", code);
                    openDoorListener.onAfterOpenResult(doorInfo, "门禁服务没有授权", code);
                    break;
                case 1://success
                    openDoorListener.onOpenResult(doorInfo, "开门成功啦！", code);
                    openDoorListener.onAfterOpenResult(doorInfo, "开门成功啦！", code);
                    break;
                case 2://bluetooth no found
                    openDoorListener.onOpenResult(doorInfo, "搜索蓝牙门禁失败,靠近一点再试一下吧,亲!", code);
                    openDoorListener.onAfterOpenResult(doorInfo, "搜索蓝牙门禁失败,靠近一点再试一下吧,亲!", code);
                    break;
                case 3://time out
                    openDoorListener.onOpenResult(doorInfo, "开门超时", code);
                    openDoorListener.onAfterOpenResult(doorInfo, "开门超时", code);
                    break;
                case 4://bluetooth disable
                    openDoorListener.onOpenResult(doorInfo, "蓝牙未开启，请开启蓝牙", code);
                    openDoorListener.onAfterOpenResult(doorInfo, "蓝牙未开启，请开启蓝牙", code);
                    break;
                default:
                    break;
            }
        }

        // doorInfo is cleared whether or not a listener was notified, which ends the current
        // attempt.
        doorInfo = null;
        MyLog.e("TAG", "onResponse 执行结束");
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        // The empty adapter is installed only while the SDK still holds this object's listener, so
        // a listener registered afterwards by another instance is left in place.
        if (listener != null && LopeManager.getInstance().stateListener == listener) {
            LopeAPI.get().setListener(new LopeStateAdapter());
        }
    }

    @Override
    protected void unRegist() {

    }

    /**
     * Gives every ILopeStateListener callback an empty body, so the anonymous listener overrides
     * only what it needs and onDestroy has an inert listener to install.
     */
    public static class LopeStateAdapter implements ILopeStateListener {
        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected() {

        }

        @Override
        public void onInitFail() {

        }

        @Override
        public void onInitSuccess() {

        }

        @Override
        public void onOpenFailed(int arg0) {

        }

        @Override
        public void onOpenSuccess() {

        }

        @Override
        public void onScanDetectedImmediately(Lock arg0) {

        }

        @Override
        public void onScanDetectedTogether(List<Lock> arg0) {

        }

        @Override
        public void onScanFail(int arg0) {

        }

        @Override
        public void onScanning() {

        }

        @Override
        public void onSetLockSetFail() {

        }

        @Override
        public void onSetLockSetSuccess() {

        }

        @Override
        public void onTagAccessNotify(List<Access> arg0) {

        }
    }

    @Override
    public void openDoor (DoorInfo doorInfo) {
        super.openDoor(doorInfo);
        prepareOpen();
        // The init result arrives through onInitSuccess or onInitFail, so this call starts the
        // whole asynchronous chain after the preparation message has gone out.
        LopeAPI.get().init("YOUR_LOPE_APP_KEY");
    }
}
