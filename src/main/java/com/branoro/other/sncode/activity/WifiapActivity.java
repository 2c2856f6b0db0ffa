/*
 * Lets the user join a Wi-Fi network from a live scan list, write the SN code passed in the
 * launching intent over a socket, and read it back to confirm it. onCreate builds the
 * ConnectManger and the inner handler SnCodeProfession before afterViews, which checks the code
 * and registers that handler as list-click, connection and packet listener. The handler rescans
 * every five seconds. A list tap joins the network and shows the dialog, whose preparation opens
 * the socket. The dialog button sends a write, onSend schedules a read, and onRecevie compares the
 * returned code, with timeouts retrying the read. Closing the dialog drops pending checks and
 * closes the socket, and onDestroy clears every message and quits the manager.
 */
package com.branoro.other.sncode.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.activity.McBaseActivity;
import com.branoro.bean.ToastBean;
import com.branoro.other.sncode.adapter.WifiapAdapter;
import com.branoro.other.sncode.socket.ConnectManger;
import com.branoro.other.sncode.socket.OnConnectionLinstener;
import com.branoro.other.sncode.socket.OnPacketLinstener;
import com.branoro.other.sncode.socket.PacketFactory;
import com.branoro.other.sncode.socket.WifiUtil;
import com.solrorix.dc.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 连接wifi、获取wifi列表、刷sn码
 */
public class WifiapActivity extends McBaseActivity {

    /**
     * Package-private so the generated WifiapActivity_ViewBinding can assign it when
     * ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.device_sn)
    TextView deviceSN;
    @BindView(R.id.wifi_hot)
    ListView wifiHot;

    public static final String EXTRA_SALE_SN = "sn_code";
    /**
     * Null when the intent lacks the extra; later code only accepts lengths 22 or 32.
     */
    String scanSnValue;

    private WifiManager wifiManager;
    private WifiapAdapter adapter;
    private ConnectManger connectManger;
    private SnCodeProfession snCodeProfession;

    /**
     * Shared by showDialog, onCreateDialog and onPrepareDialog: the framework creates the dialog
     * once for this id and prepares it before every show.
     */
    private final int snCodeDialogId = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_sn_code);

        ButterKnife.bind(this);

        // Created and started before afterViews because afterViews registers listeners on it, and
        // onDestroy quits it even when afterViews finishes early.
        connectManger = new ConnectManger(Looper.getMainLooper());
        connectManger.start();

        // Built on the main thread, so as a no-argument Handler it binds to the main looper and
        // all its messages run on the UI thread.
        snCodeProfession = new SnCodeProfession();

        PacketFactory.init(false);
        scanSnValue = getIntent().getStringExtra(EXTRA_SALE_SN);
        afterViews();
    }

    void afterViews() {
        getCustomActionBar().setTitle(getString(R.string.wifiap_activity_title));
        // An invalid code ends the screen here; the return skips list setup and scan polling,
        // leaving only onDestroy to run.
        if (!PacketFactory.checkSnValue(scanSnValue)) {
            ToastBean.getInstance().showToast(getString(R.string.sn_wifi_tip_scan_fail));
            finish();
            return;
        }

        deviceSN.setText(scanSnValue);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on only when the device is neither connected nor already enabled.
        if (!WifiUtil.isWifiConnect(this) && !wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        adapter = new WifiapAdapter(this);
        wifiHot.setAdapter(adapter);
        wifiHot.setOnItemClickListener(snCodeProfession);

        connectManger.setOnConnectionLinstener(snCodeProfession);
        connectManger.setOnPacketLinstener(snCodeProfession);

        // Starts the self-rescheduling scan loop in handleMessage.
        snCodeProfession.startCheckWifi();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case snCodeDialogId:
                dialog = snCodeProfession.createSnCodeDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case snCodeDialogId:
                snCodeProfession.prepareSnCodeDialog();
                break;
            default:
                super.onPrepareDialog(id, dialog);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending message, which stops the scan loop and any read
        // timeout after the screen is gone.
        snCodeProfession.removeCallbacksAndMessages(null);
        connectManger.quit();
        super.onDestroy();
    }

    void getWifiList() {
        // The scan request runs on an io thread, and the results are read on the main thread,
        // where the adapter may be touched.
        Observable.just("").subscribeOn(Schedulers.io()).map(new Function<String, Object>() {
            @Override
            public Object apply(String s) throws Exception {
                // When Wi-Fi is off no scan starts, but the latest stored results are still read
                // and shown.
                if (wifiManager.isWifiEnabled()) {
                    wifiManager.startScan();
                }
                return new Object();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                refreshAdapter(wifiManager.getScanResults());
            }
        });
    }

    void refreshAdapter(List<ScanResult> list) {
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    private class SnCodeProfession extends Handler implements OnConnectionLinstener, OnPacketLinstener, View.OnClickListener,
            DialogInterface.OnDismissListener, DialogInterface.OnCancelListener, AdapterView.OnItemClickListener {

        private final int MESSAGE_CHECK_WIFI = 1;
        private final int MESSAGE_CHECK_SNCODE = 2;
        private final int MESSAGE_READ_RETURN_TIME_OUT = 3;

        private final long WIFI_DELLAY_TIME = 5000;
        private final long SN_DELLAY_TIME = 5000;

        /**
         * Set whenever a read is sent, and compared against when its timeout message fires.
         */
        private long readStartTime = 0;
        /**
         * Reset to zero after each write is sent, so every write gets a fresh set of read retries.
         */
        private int recordReadCount = 0;

        private TextView ssidTV;
        private String ssid;
        private TextView snCodeTV;
        private Button stateAndSendPacketBN;

        private final int Write = 1;
        private final int Read = 2;

        /**
         * The last option passed to checkAndSendSocketPacket; onSend and onRecevie branch on it,
         * and onConnected resets it to Write.
         */
        private int recordOption = Write;

        public void startCheckWifi() {
            sendEmptyMessage(MESSAGE_CHECK_WIFI);
        }

        public void sendOpenSocketMessage() {
            connectManger.open("192.168.1.1", 6444);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_CHECK_WIFI:
                    // Reposts itself, so the list refreshes every WIFI_DELLAY_TIME until onDestroy
                    // clears the queue.
                    getWifiList();
                    sendEmptyMessageDelayed(MESSAGE_CHECK_WIFI, WIFI_DELLAY_TIME);
                    return;
                case MESSAGE_CHECK_SNCODE:
                    // Fires WIFI_DELLAY_TIME after a write was sent, to read the code back from
                    // the device.
                    checkAndSendSocketPacket(Read);
                    return;
                case MESSAGE_READ_RETURN_TIME_OUT:
                    long endTime = System.currentTimeMillis();
                    long time = endTime - readStartTime;
                    // Acts only when at least SN_DELLAY_TIME has passed since the last read was
                    // sent. After the first read, two retries are allowed (count 0 to 1, then 1 to
                    // 2). A third timeout shows a failure and closes the activity, so at most
                    // three reads go out.
                    if (time >= SN_DELLAY_TIME) {
                        if (recordReadCount < 2) {
                            recordReadCount++;
                            checkAndSendSocketPacket(Read);
                            break;
                        } else {
                            ToastBean.getInstance().showToast(getString(R.string.sn_tip_write_failure));
                            finish();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }

        public Dialog createSnCodeDialog(Context context) {
            // Called once through onCreateDialog; the view references saved here are reused by
            // prepareSnCodeDialog and onConnected on later shows.
            Dialog dialog = new Dialog(context, R.style.AlertDialogTheme);
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.view_sn_code_dialog, null);
            ssidTV = view
                    .findViewById(R.id.ssid);
            snCodeTV = view
                    .findViewById(R.id.sn);
            stateAndSendPacketBN = view.findViewById(R.id.state_and_send_packet);
            stateAndSendPacketBN.setOnClickListener(this);

            dialog.setContentView(view);

            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    300, getResources().getDisplayMetrics()); // 宽度
            lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    300, getResources().getDisplayMetrics()); // 高度
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            // A back-key cancel runs onCancel and then onDismiss, so both paths close the
            // connection; outside touches cannot cancel.
            dialog.setOnDismissListener(this);
            dialog.setOnCancelListener(this);
            dialog.setCanceledOnTouchOutside(false);

            return dialog;
        }

        /**
         * Must be called before showDialog so that prepareSnCodeDialog can display the SSID.
         */
        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public void prepareSnCodeDialog() {
            ssidTV.setText(ssid);
            snCodeTV.setText(scanSnValue);
            // The button stays disabled until onConnected reports the socket is open.
            stateAndSendPacketBN.setEnabled(false);
            stateAndSendPacketBN.setText(getString(R.string.sn_tip_connect_waiting));
            sendOpenSocketMessage();
        }

        @Override
        public void onConnected() {
            // The check covers a connection reported before the dialog has ever been created.
            if (stateAndSendPacketBN != null) {

                // Forces the next button press to send a write, even after an earlier read.
                recordOption = Write;
                stateAndSendPacketBN.setEnabled(true);
                stateAndSendPacketBN.setText(getString(R.string.sn_tip_connect));

            }
        }

        @Override
        public void onSend(PacketFactory.Packet packet) {
            // A sent read arms a timeout SN_DELLAY_TIME later. A sent write clears the retry count
            // and schedules the read-back.
            if (recordOption == Read) {
                readStartTime = System.currentTimeMillis();
                sendEmptyMessageDelayed(MESSAGE_READ_RETURN_TIME_OUT, SN_DELLAY_TIME);
            } else if (recordOption == Write) {
                recordReadCount = 0;
                sendEmptyMessageDelayed(MESSAGE_CHECK_SNCODE, WIFI_DELLAY_TIME);
            }
        }

        @Override
        public void onRecevie(PacketFactory.Packet packet) {
            // Only read replies are checked, and any reply cancels the pending timeout. A mismatch
            // only changes the button text and schedules nothing more.
            if (recordOption == Read) {
                removeMessages(MESSAGE_READ_RETURN_TIME_OUT);
                if (scanSnValue.length() == 22) {
                    if (scanSnValue.equals(packet.getSnCode())) {
                        ToastBean.getInstance().showToast(getString(R.string.sn_wifi_tip));
                        finish();
                    } else {
                        stateAndSendPacketBN.setText(getString(R.string.sn_wifi_tip_reconnect));
                    }
                } else if (scanSnValue.length() == 32) {
                    // For a 32-character code only the first 28 characters are compared; a reply
                    // code that is null or shorter than 28 becomes null and never matches.
                    String snValueNotCVV = scanSnValue.substring(0, 28);
                    String snCode = packet.getSnCode() != null && packet.getSnCode().length() >= 28 ? packet.getSnCode().substring(0, 28) : null;
                    if (snValueNotCVV.equals(snCode)) {
                        ToastBean.getInstance().showToast(getString(R.string.sn_wifi_tip));
                        finish();
                    } else {
                        stateAndSendPacketBN.setText(getString(R.string.sn_wifi_tip_reconnect));
                    }
                }
            }
        }

        private void checkAndSendSocketPacket(int option) {

            if (scanSnValue != null) {
                if ((scanSnValue.length() == 22) || (scanSnValue.length() == 32)) {
                    // The boolean asks PacketFactory for a write packet when option is Write, and
                    // a read packet otherwise.
                    PacketFactory.Packet packet = PacketFactory.createPacketForTransmit(scanSnValue, option == Write);
                    connectManger.send(packet);
                } else {
                    ToastBean.getInstance().showToast(getString(R.string.sn_tip_args_error));
                }
                // Recorded even when the length check fails, though nothing was sent; a null code
                // leaves the option unchanged.
                recordOption = option;
            } else {
                ToastBean.getInstance().showToast(getString(R.string.sn_tip_args_error));
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Joins the tapped network with fixed credentials and WPA2; only a successful connect
            // stores the SSID and opens the dialog.
            if (wifiManager.isWifiEnabled()) {
                ScanResult wifi = adapter.getItem(position);
                if (WifiUtil.connectWifi(wifiManager, wifi.SSID, "12345678",
                        WifiUtil.WifiCipherType.WIFICIPHER_WPA2)) {
                    snCodeProfession.setSsid(wifi.SSID);
                    showDialog(snCodeDialogId);
                } else {
                    ToastBean.getInstance().showToast(getString(R.string.sn_tip_connect_failure));
                }
            } else {
                ToastBean.getInstance().showToast(getString(R.string.sn_tip_enable_wifi));
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.state_and_send_packet:
                    // Presses act only in Write mode, and the button is disabled first so that a
                    // second tap cannot send again.
                    if (recordOption == Write) {
                        stateAndSendPacketBN.setEnabled(false);
                        checkAndSendSocketPacket(Write);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Pending read-back and timeout messages are dropped so no read reaches a closed
            // socket; the scan loop keeps running.
            removeMessages(MESSAGE_CHECK_SNCODE);
            removeMessages(MESSAGE_READ_RETURN_TIME_OUT);
            connectManger.close();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            connectManger.close();
        }
    }

}
