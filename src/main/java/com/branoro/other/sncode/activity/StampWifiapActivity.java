/*
 * Writes a scanned serial code to a device over its Wi-Fi hotspot and then checks it. The code
 * from the launching intent is validated, Wi-Fi is switched on if needed, and the inner handler
 * polls scan results every 2 seconds into the hotspot list. Tapping a hotspot joins it and shows a
 * dialog that opens a socket. Once connected, the dialog button sends a write packet, then a read
 * packet 5 seconds later whose returned code is compared with the scanned one, and a match leads
 * to a restart packet. The steps are tracked through the handler's recordOption field and delayed
 * messages, and a final success or failure closes the activity.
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

import com.branoro.ConnectApplication;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.ToastBean;
import com.branoro.other.sncode.adapter.WifiapAdapter;
import com.branoro.other.sncode.bean.SnRecordInfo;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * @Description 通过wifi下发sn码
 */
public class StampWifiapActivity extends McBaseActivity {
    /**
     * Intent extra key holding the scanned serial code read in onCreate.
     */
    public static final String EXTRA_SALE_SN = "sn_code";
    @BindView(R.id.device_sn)
    TextView deviceSN;
    @BindView(R.id.wifi_hot)
    ListView wifiHot;
    /**
     * Handles the delayed messages, socket callbacks, list clicks and dialog events for the whole
     * write sequence; it is created before init wires it up.
     */
    private SnCodeProfession snCodeProfession;
    private ConnectManger connectManger;
    /**
     * Dialog id used with showDialog, onCreateDialog and onPrepareDialog; it has the same value as
     * the handler's wifi message code, but the two are used only in separate switches.
     */
    private final int snCondDialog = 1;
    /**
     * Read once in onCreate and used for display, packet building and every comparison with the
     * device's reply.
     */
    String scanSnValue;
    private WifiapAdapter adapter;
    private WifiManager wifiManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_sn_code);
        ButterKnife.bind(this);
        // Started here and quit in onDestroy; its listeners are attached only in init, after the
        // code has passed validation.
        connectManger = new ConnectManger(Looper.getMainLooper());
        connectManger.start();
        snCodeProfession = new SnCodeProfession();
        PacketFactory.init(true);
        scanSnValue=getIntent().getStringExtra(EXTRA_SALE_SN);
        getCustomActionBar().setTitle(getString(R.string.sn_wifi_title));
        checkAndInit();
    }
    void checkAndInit(){
        init(false);
    }
    /**
     * With run true, a tip is shown and the activity closes. With false, a valid code sets up the
     * list, listeners and wifi polling, and an invalid code shows a scan-failure tip and closes.
     */
    void init(boolean run){
        if (run) {
            ToastBean.getInstance().showToast(getString(R.string.sn_wifi_tip_more));
            finish();
        } else {
            if (PacketFactory.checkSnValue(scanSnValue)) {
                deviceSN.setText(scanSnValue);
                wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // Wi-Fi is switched on only when it is neither connected nor enabled; while it
                // stays off, getWifiList skips scanning.
                if (!WifiUtil.isWifiConnect(StampWifiapActivity.this) && !wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
                adapter = new WifiapAdapter(StampWifiapActivity.this);
                wifiHot.setAdapter(adapter);
                wifiHot.setOnItemClickListener(snCodeProfession);
                connectManger.setOnConnectionLinstener(snCodeProfession);
                connectManger.setOnPacketLinstener(snCodeProfession);
                // Must come after the adapter is set, because each poll ends in refreshAdapter,
                // which writes to the adapter.
                snCodeProfession.startCheckWifi();
            } else {
                ToastBean.getInstance().showToast(getString(R.string.sn_wifi_tip_scan_fail));
                finish();
            }
        }
    }
    /**
     * Returns today's date as year, month and day joined by dashes, in the device's default time
     * zone.
     */
    private String getCurrentTime(){
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }
    /**
     * The managed-dialog mechanism builds the dialog once per id, so the views stored by
     * createSnCodeDialog are reused on every later showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case snCondDialog:
                dialog = snCodeProfession.createSnCodeDialog(StampWifiapActivity.this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    /**
     * Runs before every showing, so each hotspot tap refreshes the texts, disables the button and
     * opens a new socket.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case snCondDialog:
                snCodeProfession.prepareSnCodeDialog();
                break;
            default:
                super.onPrepareDialog(id, dialog);
                break;
        }
    }
    @Override
    protected void onDestroy() {
        // Removing every pending message (null token) stops the 2-second wifi poll and any
        // timeouts before the connection manager is shut down.
        snCodeProfession.removeCallbacksAndMessages(null);
        connectManger.quit();
        super.onDestroy();
    }
    private class SnCodeProfession extends Handler implements OnConnectionLinstener, OnPacketLinstener, View.OnClickListener, DialogInterface.OnDismissListener, DialogInterface.OnCancelListener, AdapterView.OnItemClickListener {
        /**
         * Message codes dispatched in handleMessage.
         */
        private final int MESSAGE_CHECK_WIFI = 1;
        private final int MESSAGE_CHECK_SNCODE = 2;
        private final int MESSAGE_READ_RETURN_TIME_OUT = 3;
        private final int MESSAGE_RESTART_RETURN_TIME_OUT = 4;
        /**
         * Values of recordOption naming the last packet type requested; they overlap the message
         * codes numerically but are compared only with each other.
         */
        private final int Write = 1;
        private final int Read = 2;
        private final int Restart = 3;
        /**
         * Poll interval for scan results; the 5000 ms value is both the wait before the follow-up
         * read and the reply timeout.
         */
        private final long WIFI_DELLAY_TIME = 2000;
        private final long SN_DELLAY_TIME = 5000;
        /**
         * Send times of the latest read and restart packets, used to ignore timeout messages that
         * belong to an earlier send.
         */
        private long readStartTime = 0;
        private long restartStartTime = 0;
        /**
         * Read retries since the last write; each write's onSend resets it to 0.
         */
        private int recordReadCount = 0;
        /**
         * Starts as Write so the dialog button works; checkAndSendSocketPacket switches it, and
         * each connect resets it to Write.
         */
        private int recordOption = Write;
        private String ssid;
        private TextView ssidTV;
        private TextView snCodeTV;
        private Button stateAndSendPacketBN;
        public void startCheckWifi(){
            sendEmptyMessage(MESSAGE_CHECK_WIFI);
        }
        /**
         * Opens the socket to the device's fixed host and port.
         */
        public void sendOpenSocketMessage() {
            connectManger.open("192.168.1.1", 6444);
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_CHECK_WIFI:
                    getWifiList();
                    // Re-posts itself, so polling continues every 2 seconds until onDestroy clears
                    // the queue; dismissing the dialog does not stop it.
                    sendEmptyMessageDelayed(MESSAGE_CHECK_WIFI, WIFI_DELLAY_TIME);
                    break;
                case MESSAGE_CHECK_SNCODE:
                    checkAndSendSocketPacket(Read);
                    break;
                case MESSAGE_READ_RETURN_TIME_OUT:
                    // A newer read resets readStartTime, so an older timeout that fires less than
                    // 5000 ms after it is ignored. With recordReadCount at 0 or 1 another read is
                    // sent, and at 2 the write is reported as failed, so each write gets at most
                    // three reads.
                    long readEndTime=System.currentTimeMillis();
                    long readTimeoutTime=readEndTime-readStartTime;
                    // The timeout only acts when at least 5000 ms have passed since the last read
                    // was sent.
                    if(readTimeoutTime>=SN_DELLAY_TIME){
                        if(recordReadCount<2){
                            recordReadCount++;
                            checkAndSendSocketPacket(Read);
                        }else{
                            ToastBean.getInstance().showToast(getString(R.string.sn_tip_write_failure));
                            finish();
                        }
                    }
                    break;
                case MESSAGE_RESTART_RETURN_TIME_OUT:
                    // Uses the same guard against stale messages as the read timeout, but a
                    // restart is never retried.
                    long restartEndTime = System.currentTimeMillis();
                    long restartTimeoutTime = restartEndTime - restartStartTime;
                    if(restartTimeoutTime >= SN_DELLAY_TIME){
                        ToastBean.getInstance().showToast(getString(R.string.sn_tip_restart_failure));
                        finish();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
        /**
         * Builds the dialog once and keeps its two text views and button in fields that
         * prepareSnCodeDialog and onConnected later write to.
         */
        public Dialog createSnCodeDialog(Context ctx) {
            Dialog dialog = new Dialog(ctx, R.style.AlertDialogTheme);
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(LAYOUT_INFLATER_SERVICE);
            View confirmView = inflater.inflate(R.layout.view_sn_code_dialog, null);
            ssidTV = (TextView) confirmView.findViewById(R.id.ssid);
            snCodeTV = (TextView) confirmView.findViewById(R.id.sn);
            stateAndSendPacketBN = (Button) confirmView.findViewById(R.id.state_and_send_packet);
            stateAndSendPacketBN.setOnClickListener(this);
            dialog.setContentView(confirmView);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300f, StampWifiapActivity.this.getResources().getDisplayMetrics());
            lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300f, StampWifiapActivity.this.getResources().getDisplayMetrics());
            lp.width = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialog.setOnDismissListener(this);
            dialog.setOnCancelListener(this);
            // Touching outside leaves it open; the back key still cancels it, and onCancel then
            // closes the socket.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
        public void setSsid(String ssid) {
            this.ssid = ssid;
        }
        /**
         * Must run after createSnCodeDialog, since it writes to the views that method stores; the
         * button stays disabled until onConnected.
         */
        public void prepareSnCodeDialog() {
            ssidTV.setText(ssid);
            snCodeTV.setText(scanSnValue);
            stateAndSendPacketBN.setEnabled(false);
            stateAndSendPacketBN.setText(getString(R.string.sn_tip_connect_waiting));
            sendOpenSocketMessage();
        }
        @Override
        public void onConnected() {
            // Null until the dialog has been created, so a connect before that changes nothing.
            if (stateAndSendPacketBN != null) {
                recordOption = Write;
                stateAndSendPacketBN.setEnabled(true);
                stateAndSendPacketBN.setText(getString(R.string.sn_tip_connect));
            }
        }
        @Override
        public void onSend(PacketFactory.Packet packet) {
            // Each sent packet arms the next step: a read starts its reply timeout, a write
            // schedules the follow-up read 5000 ms later, and a restart starts its own timeout.
            if(recordOption==Read){
                readStartTime = System.currentTimeMillis();
                sendEmptyMessageDelayed(MESSAGE_READ_RETURN_TIME_OUT,SN_DELLAY_TIME);
            }else if(recordOption==Write){
                // A new write gives the reads that follow it a fresh retry count.
                recordReadCount=0;
                sendEmptyMessageDelayed(MESSAGE_CHECK_SNCODE, SN_DELLAY_TIME);
            }else if(recordOption==Restart){
                restartStartTime = System.currentTimeMillis();
                sendEmptyMessageDelayed(MESSAGE_RESTART_RETURN_TIME_OUT,SN_DELLAY_TIME);
            }
        }
        @Override
        public void onRecevie(PacketFactory.Packet packet) {
            if(recordOption==Read){
                // The reply cancels the pending timeout before the comparison, so a mismatch only
                // leaves the reconnect text on the button and sends no retry.
                removeMessages(MESSAGE_READ_RETURN_TIME_OUT);
                // Only the two accepted lengths are compared, and a 22-character code must match
                // the returned code in full.
                if(scanSnValue.length()==22){
                    if(scanSnValue.equals(packet.getSnCode())){
                        checkAndSendSocketPacket(Restart);
                    }else{
                        stateAndSendPacketBN.setText(getString(R.string.sn_wifi_tip_reconnect));
                    }
                }else if(scanSnValue.length()==32){
                    // 32-character codes are compared without their last 4 characters
                    String scannedPrefix=scanSnValue.substring(0,28);
                    // A returned code that is missing or shorter than 28 characters counts as a
                    // mismatch.
                    String returned=packet.getSnCode();
                    String returnedPrefix=returned!=null&&returned.length()>=28?returned.substring(0,28):null;
                    if(scannedPrefix.equals(returnedPrefix)){
                        checkAndSendSocketPacket(Restart);
                    }else{
                        stateAndSendPacketBN.setText(getString(R.string.sn_wifi_tip_reconnect));
                    }
                }
            }else if(recordOption==Restart){
                removeMessages(MESSAGE_RESTART_RETURN_TIME_OUT);
                // Only a reply of the restart message type counts as success; any other reply
                // shows a failure tip and leaves the activity open.
                if (PacketFactory.isMessageTypeRestart(packet)) {
                    SnRecordInfo snRecordInfo = new SnRecordInfo();
                    snRecordInfo.setSn(scanSnValue);
                    snRecordInfo.setUid(ConnectApplication.getInstance().getUid());
                    snRecordInfo.setTime(getCurrentTime());
                    ToastBean.getInstance().showToast(getString(R.string.sn_wifi_tip));
                    finish();
                }else {
                    ToastBean.getInstance().showToast(getString(R.string.sn_wifi_restart_fail));
                }
            }
        }
        /**
         * Sends a restart packet, or a transmit packet whose boolean tells a write from a read.
         * This happens only for codes of 22 or 32 characters; a null code or any other length only
         * shows an argument-error tip.
         */
        private void checkAndSendSocketPacket(int type){
            if(scanSnValue!=null){
                if(scanSnValue.length()==22||scanSnValue.length()==32){
                    PacketFactory.Packet packet = null;
                    if(type==Restart){
                        packet = PacketFactory.createPacketForRestart(scanSnValue);
                    }else{
                        packet = PacketFactory.createPacketForTransmit(scanSnValue,type==Write);
                    }
                    connectManger.send(packet);
                }else{
                    ToastBean.getInstance().showToast(getString(R.string.sn_tip_args_error));
                }
                // Updated for every non-null code, whatever its length.
                recordOption=type;
            }else{
                ToastBean.getInstance().showToast(getString(R.string.sn_tip_args_error));
            }
        }
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
            // Joins the tapped hotspot with a fixed WPA2 key. If WifiUtil reports success, the
            // hotspot name is recorded and the dialog is shown, and the dialog's prepare step then
            // opens the socket.
            if (wifiManager.isWifiEnabled()) {
                ScanResult scanResult = adapter.getItem(index);
                if (WifiUtil.connectWifi(wifiManager, scanResult.SSID, "12345678", WifiUtil.WifiCipherType.WIFICIPHER_WPA2)) {
                    snCodeProfession.setSsid(scanResult.SSID);
                    showDialog(StampWifiapActivity.this.snCondDialog);
                } else {
                    ToastBean.getInstance().showToast(getString(R.string.sn_tip_connect_failure));
                }
            } else {
                ToastBean.getInstance().showToast(getString(R.string.sn_tip_enable_wifi));
            }
        }
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.state_and_send_packet:
                    // Acts only while the last requested step is a write, so taps after the read
                    // has started do nothing. The button is disabled first to block repeated
                    // sends.
                    if (recordOption == Write) {
                        stateAndSendPacketBN.setEnabled(false);
                        stateAndSendPacketBN.setText(getString(R.string.sn_tip_wait));
                        checkAndSendSocketPacket(Write);
                    }
                    break;
                default:
                    break;
            }
        }
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Clears any pending read, timeout or restart step so that none fires after the
            // connection is closed; the wifi poll keeps running.
            removeMessages(MESSAGE_CHECK_SNCODE);
            removeMessages(MESSAGE_READ_RETURN_TIME_OUT);
            removeMessages(MESSAGE_RESTART_RETURN_TIME_OUT);
            connectManger.close();
        }
        @Override
        public void onCancel(DialogInterface dialog) {
            connectManger.close();
        }
    }
    /**
     * Starts a scan on an io thread, then reads the scan results on the main thread for the
     * adapter. startScan returns before the scan ends, so each poll shows the latest results the
     * system already holds. While Wi-Fi is off, no scan starts but the list is still refreshed.
     */
    void getWifiList() {
        Observable.just("")
        .subscribeOn(Schedulers.io())
        .map(new Function<String, Object>() {
            @Override
            public Object apply(String s) throws Exception {
                if (wifiManager.isWifiEnabled()) {
                    wifiManager.startScan();
                }
                // The returned object only signals the move to the main thread.
                return new Object();
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                refreshAdapter(wifiManager.getScanResults());
            }
        });
    }

    /**
     * Replaces the list data and redraws it; each poll calls this on the main thread.
     */
    void refreshAdapter(List<ScanResult> wifiList){
        adapter.setData(wifiList);
        adapter.notifyDataSetChanged();
    }
}
