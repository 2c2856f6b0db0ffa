package com.jallatro.base.base;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;

import com.framework.lib.permission.PermissionCode;
import com.framework.lib.permission.PermissionUtils;
import com.framework.view.dialog.listener.OnDailogListener;
import com.jallatro.base.R;
import com.jallatro.base.common.ui.CustomCaptureActivity;
import com.jallatro.base.thridparty.ble.callback.IBeaconCallBack;
import com.jallatro.base.thridparty.ble.callback.NfcToBleCallBack;
import com.jallatro.base.thridparty.ble.model.IBeaconInfo;
import com.jallatro.base.thridparty.ble.opr.AbstractBleSearch;
import com.jallatro.base.thridparty.ble.opr.BleForNfcOpr;
import com.jallatro.base.thridparty.ble.opr.IBeaconOpr;
import com.jallatro.base.view.dialog.JallatroAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A screen that checks in at a device or patrol spot: by iBeacon (a BLE scan), by QR code (the
 * scan screen, business type given, result returned here) or by NFC (the phone's own reader
 * through foreground dispatch, else a Bluetooth NFC reader polled for tags). Each result goes to
 * the matching callback; an NFC tag is read as its first NDEF text record, else its id in hex.
 */
public abstract class BaseDeviceControlActivity extends BaseActivity {

    private IBeaconOpr mIBeaconOpr;
    private BleForNfcOpr mBleForNfcOpr;
    private NfcAdapter mNfcAdapter;
    private PendingIntent mNfcPendingIntent;
    private boolean mNeedShowNfcSettingTip;
    private boolean mNeedShowNfcGuideTip;
    private View mNfcGuideAnchor;

    /** 搜索到iBeacon设备 */
    protected abstract void searchIBeaconCallBack(IBeaconInfo device);

    /** 读到NFC标签 */
    protected abstract void searchNfcCallBack(String result);

    /** 扫到二维码 */
    protected abstract void scanQRcodeCallBack(String result);

    private final IBeaconCallBack mIBeaconCallBack = new IBeaconCallBack() {
        @Override
        public void onDiscoverdBle(IBeaconInfo bleInfo) {
            searchIBeaconCallBack(bleInfo);
        }

        @Override
        public void onScanTimeOut() {
            dismissLoadingDialog();
            show(R.string.ble_scan_time_out);
        }

        @Override
        public void onErrorStopScan() {
            dismissLoadingDialog();
        }
    };

    private final NfcToBleCallBack mNfcToBleCallBack = new NfcToBleCallBack() {
        @Override
        public void onConnectedBLe(String name, String mac) {
            dismissLoadingDialog();
            show(R.string.ble_has_connected);
            mBleForNfcOpr.startPolling();
        }

        @Override
        public void onLostBle(String name, String mac) {
            dismissLoadingDialog();
            show(R.string.ble_has_disconnected);
        }

        @Override
        public void getBatteryLevel(int batteryLevel) {
        }

        @Override
        public void onScanNfcInfo(String uuid) {
            searchNfcCallBack(uuid);
        }

        @Override
        public void onError(String tipInfo) {
            dismissLoadingDialog();
            show(tipInfo);
        }

        @Override
        public void onScanTimeOut() {
            dismissLoadingDialog();
            show(R.string.ble_scan_time_out);
        }

        @Override
        public void onErrorStopScan() {
            dismissLoadingDialog();
        }
    };

    /** 开始搜索iBeacon */
    protected void startIBeacon() {
        if (mIBeaconOpr == null) {
            mIBeaconOpr = new IBeaconOpr(this);
        }
        if (!mIBeaconOpr.isSupportBle()) {
            show(R.string.ble_not_support);
            return;
        }
        PermissionUtils.permission(PermissionCode.Group.LOCATION).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                createLoadingDialog(true, R.string.searching);
                showLoadingDialog();
                mIBeaconOpr.setBleUiCallBack(mIBeaconCallBack);
                mIBeaconOpr.onStartScan();
            }

            @Override
            public void onDenied() {
            }
        }).request();
    }

    protected void stopSearchIBeacon() {
        if (mIBeaconOpr != null) {
            mIBeaconOpr.onStopScan();
        }
    }

    /** 扫二维码，结果在onActivityResult中交给scanQRcodeCallBack */
    protected void startScanQrCode(String businessType) {
        CustomCaptureActivity.navigation(this, null, businessType, false, true);
    }

    /** 读NFC：手机有NFC时等待贴卡，否则连接蓝牙NFC读卡器 */
    protected void startSearchNfc() {
        if (canUsePhoneNfc()) {
            initNfc();
            if (mNfcAdapter.isEnabled()) {
                show(R.string.nfc_touch_tag);
            } else {
                showNfcSettingTip();
            }
            return;
        }
        if (mBleForNfcOpr == null) {
            mBleForNfcOpr = new BleForNfcOpr(this);
        }
        if (!mBleForNfcOpr.isSupportBle()) {
            show(R.string.nfc_not_support);
        } else if (mBleForNfcOpr.isConnected()) {
            mBleForNfcOpr.startPolling();
        } else if (!mBleForNfcOpr.isScaning()) {
            PermissionUtils.permission(PermissionCode.Group.LOCATION).callback(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    createLoadingDialog(true, R.string.searching);
                    showLoadingDialog();
                    mBleForNfcOpr.setBleUiCallBack(mNfcToBleCallBack);
                    mBleForNfcOpr.onStartScan();
                }

                @Override
                public void onDenied() {
                }
            }).request();
        }
    }

    /** 停止蓝牙NFC读卡器的轮询 */
    protected void bleForNfcStopPolling() {
        if (mBleForNfcOpr != null) {
            mBleForNfcOpr.stopPolling();
        }
    }

    /** 手机自带NFC是否可用 */
    protected boolean canUsePhoneNfc() {
        return NfcAdapter.getDefaultAdapter(this) != null;
    }

    /** 开启手机NFC的前台分发：贴卡后的标签交给本页面 */
    protected void initNfc() {
        if (mNfcAdapter == null) {
            mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (mNfcAdapter == null) {
                return;
            }
            Intent in = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mNfcPendingIntent = PendingIntent.getActivity(this, 0, in, PendingIntent.FLAG_MUTABLE);
            enableNfcDispatch();
            if (mNeedShowNfcGuideTip) {
                mNeedShowNfcGuideTip = false;
                if (mNfcGuideAnchor != null) {
                    mNfcGuideAnchor.post(new Runnable() {
                        @Override
                        public void run() {
                            showNfcGuideTip();
                        }
                    });
                } else {
                    showNfcGuideTip();
                }
            }
        }
    }

    /**
     * Called from onResume: dispatch to this screen again (and the NFC setting tip when the phone's
     * NFC is off); restartPolling also starts the Bluetooth reader's polling again.
     */
    protected void onResumeNfc(boolean restartPolling) {
        if (mNfcAdapter != null) {
            if (mNfcAdapter.isEnabled()) {
                enableNfcDispatch();
            } else if (mNeedShowNfcSettingTip) {
                showNfcSettingTip();
            }
        }
        if (restartPolling && mBleForNfcOpr != null && mBleForNfcOpr.isConnected()) {
            mBleForNfcOpr.startPolling();
        }
    }

    protected void onPauseNfc() {
        if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    protected void setNeedShowNfcSettingTip(boolean needShow) {
        mNeedShowNfcSettingTip = needShow;
    }

    protected void setNeedShowNfcGuideTip(boolean needShow, View anchor) {
        mNeedShowNfcGuideTip = needShow;
        mNfcGuideAnchor = anchor;
    }

    /** 如何用手机NFC签到的说明 */
    protected void showNfcGuideTip() {
        new JallatroAlertDialog.Builder(this)
                .title(R.string.tips).content(R.string.nfc_guide_tip).rbtn(R.string.ok)
                .build()
                .show();
    }

    private void showNfcSettingTip() {
        new JallatroAlertDialog.Builder(this)
                .title(R.string.tips).content(R.string.nfc_not_open_tip)
                .lbtn(R.string.cancel).rbtn(R.string.go_setting)
                .listener(new OnDailogListener() {
                    @Override
                    public void onPositiveButton() {
                        startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                    }

                    @Override
                    public void onNegativeButton() {
                    }
                })
                .build()
                .show();
    }

    private void enableNfcDispatch() {
        if (mNfcAdapter.isEnabled()) {
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, null, null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            String result = readTag(intent);
            if (result != null) {
                searchNfcCallBack(result);
            }
        }
    }

    /** The first NDEF text record (status byte, language code, UTF-8 text), else the tag id in hex. */
    private static String readTag(Intent intent) {
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages != null) {
            for (Parcelable message : messages) {
                for (NdefRecord record : ((NdefMessage) message).getRecords()) {
                    if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                        byte[] payload = record.getPayload();
                        int languageLength = payload[0] & 0x3f;
                        return new String(payload, 1 + languageLength, payload.length - 1 - languageLength, StandardCharsets.UTF_8);
                    }
                }
            }
        }
        byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        return id == null ? null : AbstractBleSearch.bytesToHexString(id).toUpperCase();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CustomCaptureActivity.REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
            String result = data.getStringExtra(CustomCaptureActivity.RESULT_DATA);
            scanQRcodeCallBack(result != null ? result : data.getStringExtra("result_code"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIBeaconOpr != null) {
            mIBeaconOpr.clear();
        }
        if (mBleForNfcOpr != null) {
            mBleForNfcOpr.clear();
        }
    }
}
