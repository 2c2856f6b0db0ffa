/*
 * Screen that scans for a Bluetooth LE reader, connects to it, and shows the NFC tag data and
 * battery level it reports. connect starts the scan only after checking BLE support, adapter
 * state, scan state, connection state and location permission, and it registers mNfcToBleCallBack
 * on the BleForNfcOpr just before scanning. The callback appends each tag result to mContentBuffer
 * and mirrors that buffer into mContent, and a lost connection empties both. Polling runs only
 * between onResume and onPause while connected, and onDestroy releases the operator through clear.
 */
package com.jallatro.base.module.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.permission.PermissionCode;
import com.framework.lib.permission.PermissionUtils;
import com.framework.router.facade.annotation.Route;
import com.jallatro.base.R;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.thridparty.ble.callback.NfcToBleCallBack;
import com.jallatro.base.thridparty.ble.opr.BleForNfcOpr;

@Route(name = "xxx", path = "/base/tools/activity/ble_for_nfc")
public class BleForNfcActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Created in initDatas. connect and the lifecycle methods use it without a null check, so they
     * depend on initDatas having run first.
     */
    private BleForNfcOpr mBleForNfcOpr;

    private TextView mContent;
    private TextView mPower;

    /**
     * Accumulates every tag result since the last lost connection, one per line, and is what
     * mContent displays. onError and onConnectedBLe clear only the TextView, so older lines
     * reappear with the next result.
     */
    private StringBuffer mContentBuffer;


    private final NfcToBleCallBack mNfcToBleCallBack = new NfcToBleCallBack() {
        @Override
        public void onScanTimeOut() {
            show(R.string.ble_scan_time_out);
            dismissLoadingDialog();
        }

        @Override
        public void onErrorStopScan() {
            dismissLoadingDialog();
        }

        @Override
        public void onScanNfcInfo(String result) {
            // Example: results "A" then "B" leave the buffer as "A\nB\n", and the whole buffer is
            // set on the view each time.
            mContentBuffer.append(result).append("\n");
            mContent.setText(mContentBuffer);
        }

        @Override
        public void onLostBle(String name, String mac) {
            show(R.string.ble_has_disconnected);
            mContentBuffer.delete(0, mContentBuffer.length());
            dismissLoadingDialog();
            mContent.setText("");
        }

        @Override
        public void onError(String errorTip) {
            show(errorTip);
            dismissLoadingDialog();
            mContent.setText("");
        }

        @Override
        public void onConnectedBLe(String name, String mac) {
            show(R.string.ble_has_connected);
            dismissLoadingDialog();
            mContent.setText("");
        }

        @Override
        public void getBatteryLevel(int level) {
            // The level is shown as given with a percent sign, so 80 becomes "80%". No range check
            // is made.
            mPower.setText(level + "%");
        }
    };


    @Override
    protected int bindLayoutId() {
        return R.layout.tools_ble_for_nfc;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.title)).setText("获取NFC标签内容");
        mContent = (TextView) findViewById(R.id.content);
        mPower = (TextView) findViewById(R.id.power);

        // Builds the dialog that showLoadingDialog displays when a scan starts; the scan and
        // connection callbacks dismiss it.
        createLoadingDialog(true, R.string.searching);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {

        mContentBuffer = new StringBuffer();

        mBleForNfcOpr = new BleForNfcOpr(this);
    }


    /**
     * Checks run in this order: BLE support, adapter enabled, not already scanning, not already
     * connected. Each failed check shows its own message, except a disabled adapter, which is
     * switched on instead, so the user must call connect again to scan.
     */
    public void connect(View view) {
        if (mBleForNfcOpr.isSupportBle()) {

            if (mBleForNfcOpr.isBleEnable()) {
                if (!mBleForNfcOpr.isScaning()) {
                    if (!mBleForNfcOpr.isConnected()) {

                        PermissionUtils.permission(PermissionCode.Group.LOCATION)
                                .callback(new PermissionUtils.SimpleCallback() {
                                    @Override
                                    public void onGranted() {
                                        showLoadingDialog();
                                        // The callback is attached right before the scan so that
                                        // results, timeouts and connection events reach this
                                        // screen. If permission is denied, nothing happens and no
                                        // dialog is shown.
                                        mBleForNfcOpr.setBleUiCallBack(mNfcToBleCallBack);
                                        mBleForNfcOpr.onStartScan();
                                    }

                                    @Override
                                    public void onDenied() {

                                    }
                                }).request();


                    } else {
                        show(R.string.ble_has_connected);
                    }


                } else {
                    show(R.string.ble_is_scaning);
                }
            } else {
                mBleForNfcOpr.setBleEnable(true);
            }

        } else {
            show(R.string.ble_not_support);
        }
    }


    public void disconnect(View view) {
        mBleForNfcOpr.disconnect();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.LButton) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling restarts only while a connection exists, pairing with the stop in onPause so the
        // reader is not polled while the screen is hidden.
        if (mBleForNfcOpr.isConnected()) {
            mBleForNfcOpr.startPolling();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBleForNfcOpr.isConnected()) {
            mBleForNfcOpr.stopPolling();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the operator after the superclass teardown.
        mBleForNfcOpr.clear();
    }


    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }
}
