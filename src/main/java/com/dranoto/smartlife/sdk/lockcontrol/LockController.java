/*
 * Drives a Bluetooth LE lock through scan, connect, open and disconnect as a message-driven state
 * machine. It also keeps the stored lock set, black-tag lists, access records and the shake
 * setting in step. Requests and lock-strategy callbacks become numbered messages on dbHelper, and
 * handleMessage does the work, so most steps run as queued, often delayed, messages rather than
 * direct calls. The state field carries the phase between them: 1 while scanning, 2 once a lock is
 * chosen, 3 while connecting, 4 after connecting, 5 while opening, 6 after opening, and 0 when
 * idle. Results go out through the state listener of LopeManager, and each open attempt is logged
 * as an Access that finishAccess closes with a result code. init must run first, since it
 * registers the handled codes, fetches the Bluetooth adapter and starts the lock strategy.
 */
package com.dranoto.smartlife.sdk.lockcontrol;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;

import com.b.a.o;
import com.dranoto.smartlife.frame.model.Access;
import com.dranoto.smartlife.frame.model.BlackCard;
import com.dranoto.smartlife.frame.model.Lock;
import com.dranoto.smartlife.sdk.common.util.Clock;
import com.dranoto.smartlife.sdk.common.util.ShakeDetector;
import com.dranoto.smartlife.sdk.storage.AccessStore;
import com.dranoto.smartlife.sdk.storage.BlackCardStore;
import com.dranoto.smartlife.sdk.storage.ClientStore;
import com.dranoto.smartlife.sdk.storage.LockStore;
import com.dranoto.smartlife.sdk.storage.SharedPrefs;
import com.dranoto.smartlife.sdk.lock.LockCallback;
import com.dranoto.smartlife.sdk.lock.LockStrategy;
import com.dranoto.smartlife.sdk.lock.LopeBleLockStrategy;
import com.dranoto.smartlife.sdk.handler2.HandlerContext;
import com.dranoto.smartlife.sdk.handler2.MessageHandler;
import com.dranoto.smartlife.sdk.service.LockService;
import com.dranoto.smartlife.sdk.request.PullByMacRequest;
import com.dranoto.smartlife.sdk.net.task.BaseTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public final class LockController extends MessageHandler implements ShakeDetector.Listener, LockCallback {
    /**
     * Stays null until init reads the default adapter. While it is null, scan requests fail with
     * code 2 and open starts fail with code 6.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * The lock being connected and opened. Messages 2020, 2021 and 2022 set it, and the connect,
     * open, disconnect and tag-access steps read it.
     */
    private Lock currentLock;
    private List<String> scannedMacs = new ArrayList<>(); // 以mac地址为唯一标识
    private List<Lock> scannedLocks = new ArrayList<>(); // 本次扫描搜索到的设备
    /**
     * Tag ids for the current black-tag sync. pendingTagCount counts how many at the end of the
     * list are still unsent, so the next batch starts at size minus pendingTagCount.
     */
    private List<Integer> tagIds = new ArrayList<>();
    private int pendingTagCount;
    /**
     * Device id from the last 2059 message, used when 2060 or 2061 removes that device's stored
     * cards after the sync.
     */
    private int devId;
    /**
     * Set by the strategy callbacks onConnected, onOpened and onDisconnected as well as by handled
     * messages. Message 2004 accepts a scan only when it is 0.
     */
    private int state = 0;
    private LockStrategy lockStrategy;
    /**
     * Scan length in milliseconds. Each scan started by 2004 overwrites it, defaulting to 10000.
     */
    private int scanTimeout = 10000;
    /**
     * Clock.now() readings taken at scan, connect and open start; the matching callbacks subtract
     * them to report elapsed milliseconds.
     */
    private long scanStartTime;
    private long connectStartTime;
    private long openStartTime;
    /**
     * True from the first 2003 of an attempt until stopOperation or 2019. A repeat 2003 while it
     * is true skips restarting the strategy and the 30-second timeout.
     */
    private boolean running = false;
    /**
     * Allows one pull-by-MAC retry per attempt in onReconnectRequest. Each fresh 2003 start resets
     * it.
     */
    private boolean retried = false;
    /**
     * Makes the first-detection cost go out once per scan; cleared when 2004 starts a scan.
     */
    private boolean scanCostReported = false;
    /**
     * When true, each detected lock goes to the listener at once. When false, locks are gathered
     * and delivered together at scan timeout. It is read from the "key_3" extra of 2004.
     */
    private boolean notifyImmediately = true;
    /**
     * MAC from the last 2020 request, resent by 2054 to look the lock up again.
     */
    private String lockMac;
    /**
     * Record of the attempt in progress. 2003 creates it if absent, and finishAccess closes and
     * clears it.
     */
    private Access currentAccess;
    private Vibrator vibrator;
    private ShakeDetector shaker;
    /**
     * Saved under "shake_enable". 50001 and 50002 start and stop the detector only when it is set.
     */
    private boolean shakeEnabled = false;
    /**
     * Set once success (2015) or failure (2016) has been reported. 2019 therefore adds a failure
     * with code 1 only for attempts that ended with neither.
     */
    private boolean openResultReported = false;

    /**
     * Android vibration pattern of alternating off and on durations in ms: wait 100, vibrate 400,
     * wait 100, vibrate 300.
     */
    private static final long[] VIBRATE_PATTERN = new long[]{100, 400, 100, 300};

    /**
     * Keeps init from registering stateReceiver twice if it is called again.
     */
    private boolean receiverRegistered = false;

    /**
     * Registered by init for adapter state changes; it logs each intent it receives.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            com.a.a.d.b("LockController").d("receive intent: " + intent);
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action) && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 10);
            }
        }
    };

    /**
     * Builds the lock strategy and shake detector from the handler context and makes this object
     * the detector's listener. Reading the adapter and initialising the strategy wait until init.
     */
    public LockController(HandlerContext handlerContext) {
        super(handlerContext);
        lockStrategy = new LopeBleLockStrategy(getContext());
        shaker = new ShakeDetector(handlerContext.context);
        shaker.listener = this;
        vibrator = ((Vibrator) getContext().getSystemService("vibrator"));
    }

    /**
     * Brings the stored locks in line with lockIds. If forceUpdate is false and the lock-set flag
     * is set, the stored ids are compared with lockIds after sorting both, and a match reports
     * success at once with no network call: [b, a] against stored [a, b] matches. Otherwise stored
     * locks are cleared and pullLocks fetches the list, and success arrives later as 2051, which
     * sets the flag. Sorting reorders the caller's list in place. Duplicates count, so [a, a] does
     * not match stored [a].
     */
    private void applyLockSet(List<String> lockIds, boolean forceUpdate) {
        if (!forceUpdate) {
            if (LockStore.getInstance().isLockSetFlag()) {
                Collection<Lock> locks = LockStore.getInstance().getAllLocks();
                List<String> storedIds = new ArrayList<>();
                for (Lock lock : locks) {
                    storedIds.add(lock.getId());
                }

                Collections.sort(lockIds);
                Collections.sort(storedIds);
                if (lockIds.equals(storedIds)) {
                    LopeManager.getInstance().stateListener.onSetLockSetSuccess();
                    return;
                }

                o.a(this.getContext(), "ev_sls");
                // Clearing the flag before the pull means that if it fails, the next non-forced
                // call pulls again instead of comparing against the emptied store.
                LockStore.getInstance().setLockSetFlag(false);
                LockStore.getInstance().clearLocks();
                LockService.getInstance().pullLocks(lockIds);
                return;
            }
        }

        // Reached when the update is forced or no lock set is confirmed yet. The flag is left as
        // it is, and 2051 sets it when the pull succeeds.
        o.a(this.getContext(), "ev_sls");
        LockStore.getInstance().clearLocks();
        LockService.getInstance().pullLocks(lockIds);
    }

    /**
     * Stamps the end time and result, then saves the record. Result 0 is success; other values are
     * failure codes from 2016, or 1 from 2019. Clearing the field makes later calls do nothing
     * until 2003 creates a new record.
     */
    private void finishAccess(int result) {
        if (this.currentAccess != null) {
            this.currentAccess.setEndTime(Clock.now());
            this.currentAccess.setResult(result);
            LockService.getInstance().saveAccess(this.currentAccess);
            this.currentAccess = null;
        }
    }

    private boolean hasBleFeature() {
        boolean supported = false;
        // BLE support needs API level 18 and the "android.hardware.bluetooth_le" system feature,
        // so older systems give false.
        if (Build.VERSION.SDK_INT >= 18) {
            supported = this.getContext().getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
        }

        return supported;
    }

    /**
     * Ends the current operation whatever its phase. Case 1 has no break, so a scan is stopped and
     * disconnectDevice then runs as well. States 2 to 6 only disconnect, and state 0 does nothing
     * beyond clearing running.
     */
    private void stopOperation() {
        com.a.a.d.b("LockController").d("stop... current state: " + this.state);
        this.running = false;
        switch (this.state) {
            case 1: {
                this.stopScan();
            }
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
                this.disconnectDevice();
            }
        }
    }

    /**
     * Removing pending 2008 cancels the scan timeout so it does not fire after the stop. The state
     * is reset only from 1, so a stop during connect or open keeps that phase, but the strategy
     * scan is stopped in either case.
     */
    private void stopScan() {
        this.dbHelper.removeMessages(2008);
        if (this.state == 1) {
            com.a.a.d.b("LockController").d("stop scan.");
            this.state = 0;
        }
        else {
            com.a.a.d.b("LockController").c("stop scan in unstable state: " + this.state);
        }

        this.lockStrategy.stopScan();
    }

    private void disconnectDevice() {
        if (this.currentLock != null) {
            com.a.a.d.b("LockController").d("disconnect device: " + this.currentLock.getId() + ", mac: " + this.currentLock.getMac());
            this.lockStrategy.disconnect();
        }

        // The delayed 2019 finishes the cycle one second later even if no onDisconnected callback
        // comes. When the callback does come, onDisconnected removes this message and posts 2019
        // at once.
        this.dbHelper.sendEmptyMessageDelayed(2019, 1000L);
    }

    // Sends the next batch of at most four tag ids to the lock.
    private void sendTagBatch() {
        int batchSize = 4;
        if (this.pendingTagCount < batchSize) {
            batchSize = this.pendingTagCount;
        }

        int[] batch = new int[batchSize];
        // Example: with ten ids and pendingTagCount 10, the first call sends ids 0 to 3 from
        // offset 0. With 6 left it sends ids 4 to 7 from offset 4, then with 2 left ids 8 and 9,
        // leaving 0.
        int offset = this.tagIds.size() - this.pendingTagCount;

        for (int index = 0; index < batch.length; ++index) {
            batch[index] = this.tagIds.get(offset + index).intValue();
        }

        this.pendingTagCount -= batchSize;
        this.lockStrategy.sendBlackTags(batch);
    }

    @Override
    public final void onScanFail(int errorCode) {
        // Scan failures go through 2008 with the strategy's code in arg1, the same path the
        // timeout takes.
        this.dbHelper.sendMessage(2008, errorCode, null);
    }

    @Override
    public final void onDeviceDetected(int devType, int devId, int fwVersion, String mac, String ssid, int rssi) {
        // Detections outside state 1, for example after the timeout has stopped the scan, are
        // logged and dropped.
        if (this.state == 1) {
            // MACs are compared without case, so a device seen in upper and lower case is posted
            // once per scan.
            for (String macAddress : this.scannedMacs) {
                if (macAddress.equalsIgnoreCase(mac)) {
                    com.a.a.d.b("LockController").a((Object) ("filter duplicate mac: " + mac));
                    return;
                }
            }

            this.scannedMacs.add(mac);
            // Milliseconds since 2004 started the scan; only the first device's cost is sent.
            long cost = Clock.now() - this.scanStartTime;
            if (!this.scanCostReported) {
                this.scanCostReported = true;
                o.c(this.getContext(), "ev_scan_cost", String.format(Locale.ENGLISH, "{\"cost\":%d}", Long.valueOf(cost)));
            }

            com.a.a.d.b("LockController").d(String.format(Locale.ENGLISH, "[time cost: %6d ms] detect device, ssid:%s, mac:%s, rssi:%d, dev type:0x%02x, dev id:0x%08x, fw ver:0x%02x", Long.valueOf(cost), ssid, mac, Integer.valueOf(rssi), Integer.valueOf(devType), Integer.valueOf(devId), Integer.valueOf(fwVersion)));
            // Hands the values to message 2007 in a Bundle whose keys 2007 reads back: "key_1"
            // carries rssi and "fw_type" the firmware version.
            Message message = Message.obtain();
            message.what = 2007;
            Bundle data = new Bundle();
            data.putInt("dev_type", devType);
            data.putInt("dev_id", devId);
            data.putInt("fw_type", fwVersion);
            data.putString("ssid", ssid);
            data.putString("mac", mac);
            data.putInt("key_1", rssi);
            message.setData(data);
            this.dbHelper.sendMessageDelayed(message, 0L);
            return;
        }

        com.a.a.d.b("LockController").c("not in scanning state, ignore detect device: " + mac);
    }

    @Override
    public final void onTagAccess(List<Access> accesses) {
        // Each access the lock reports is stamped with the current lock's device id and lock id
        // and saved before the list goes to the listener.
        for (Access access : accesses) {
            access.setDevId(this.currentLock.getDevId());
            access.setLockId(this.currentLock.getId());
            LockService.getInstance().saveAccess(access);
        }

        LopeManager.getInstance().stateListener.onTagAccessNotify(accesses);
    }

    @Override
    public final boolean handleMessage(Message message) {
        boolean handled;
        if (super.handleMessage(message)) {
            handled = true;
        }
        else {
            com.a.a.d.b("LockController").e("handleMessage: %d", new Object[]{Integer.valueOf(message.what)});
            switch (message.what) {
                case 2001: {
                    // arg1 of 1 enables shake and any other value disables it. The choice is saved
                    // so init restores it.
                    this.shakeEnabled = message.arg1 == 1;
                    SharedPrefs.getInstance().putBoolean("shake_enable", this.shakeEnabled);
                    if (this.shakeEnabled) {
                        this.shaker.start();
                        break;
                    }

                    this.shaker.stop();
                    break;
                }
                case 2002: {
                    com.a.a.d.b("LockController").d("open bluetooth.");
                    // Asks the adapter to switch on only when it exists and is off; the result is
                    // not awaited.
                    if (this.bluetoothAdapter != null && !this.bluetoothAdapter.isEnabled()) {
                        this.bluetoothAdapter.enable();
                    }

                    break;
                }
                case 2003: {
                    // Starts or resumes an open attempt. Without an adapter, enabled Bluetooth and
                    // BLE support, it fails at once through 2016 with code 6.
                    if (this.bluetoothAdapter != null && this.bluetoothAdapter.isEnabled() && this.hasBleFeature()) {
                        if (!this.running) {
                            // A fresh attempt clears the retry and reported flags, starts the
                            // strategy and arms a 30-second 2016 with code 5 as the overall
                            // timeout. onOpened and any handled 2016 remove it.
                            this.running = true;
                            this.retried = false;
                            this.openResultReported = false;
                            this.lockStrategy.start();
                            com.a.a.d.b("LockController").d("start... current state: " + this.state);
                            Message timeoutMessage = Message.obtain();
                            timeoutMessage.what = 2016;
                            timeoutMessage.arg1 = 5;
                            this.dbHelper.sendMessageDelayed(timeoutMessage, 30000L);
                        }
                        else {
                            com.a.a.d.b("LockController").c("retry... current state: " + this.state);
                        }

                        // The record is kept across retries, so a repeated 2003 keeps the first
                        // start time.
                        if (this.currentAccess == null) {
                            this.currentAccess = new Access();
                            this.currentAccess.setAccountId(ClientStore.getInstance().getAccountId());
                            this.currentAccess.setStartTime(Clock.now());
                        }

                        // State 2 goes on to connect after 50 ms. States 4 and 5 send open at
                        // once. Other states add nothing here.
                        switch (this.state) {
                            case 2: {
                                this.dbHelper.sendEmptyMessageDelayed(2010, 50L);
                                break;
                            }
                            case 4:
                            case 5: {
                                this.dbHelper.sendEmptyMessageDelayed(2013, 0L);
                                break;
                            }
                        }

                    }
                    else {
                        this.dbHelper.sendMessage(2016, 6, null);
                    }

                    break;
                }
                case 2004: {
                    Bundle data = message.getData();
                    // Codes passed to 2008: 2 when the adapter is missing or off, 4 when BLE is
                    // not supported.
                    if (this.bluetoothAdapter == null) {
                        this.dbHelper.sendMessage(2008, 2, null);
                        break;
                    }

                    if (!this.bluetoothAdapter.isEnabled()) {
                        this.dbHelper.sendMessage(2008, 2, null);
                        break;
                    }

                    if (!this.hasBleFeature()) {
                        this.dbHelper.sendMessage(2008, 4, null);
                        break;
                    }

                    // Only an idle controller scans. A request during connect or open is logged
                    // and dropped with no callback.
                    if (this.state != 0) {
                        com.a.a.d.b("LockController").c("busy now, ignore scan request. state: " + this.state);
                        break;
                    }

                    com.a.a.d.b("LockController").d("scan device");
                    // Missing extras default to a 10-second scan with per-device notifying.
                    this.scanTimeout = data.getInt("time", 10000);
                    this.notifyImmediately = data.getBoolean("key_3", true);
                    this.state = 1;
                    this.scannedMacs.clear();
                    this.scannedLocks.clear();
                    this.dbHelper.sendEmptyMessageDelayed(2006, 0L);
                    // A pending 2019 would set state to 0 mid-scan, and an old 2008 could end this
                    // scan early. Both are removed before the new timeout is armed with code 3
                    // after scanTimeout ms.
                    this.dbHelper.removeMessages(2019);
                    this.dbHelper.removeMessages(2008);
                    this.dbHelper.sendMessageDelayed(2008, 3, null, this.scanTimeout);
                    o.a(this.getContext(), "ev_scan");
                    this.scanStartTime = Clock.now();
                    this.scanCostReported = false;
                    this.lockStrategy.startScan();
                    break;
                }
                case 2006: {
                    LopeManager.getInstance().stateListener.onScanning();
                    break;
                }
                // Builds the Lock for one detection. A stored lock with the same MAC supplies its
                // fields through copy. Mismatches between the advertised and stored type, id or
                // firmware are only logged.
                case 2007: {
                    Bundle data = message.getData();
                    int devType = data.getInt("dev_type");
                    int devId = data.getInt("dev_id");
                    int fwVersion = data.getInt("fw_type");
                    int rssi = data.getInt("key_1");
                    String ssid = data.getString("ssid", "");
                    String mac = data.getString("mac", "");
                    if (!TextUtils.isEmpty(mac)) {
                        Lock found = null;
                        // Reuses an entry already in scannedLocks when its MAC matches exactly,
                        // case included; otherwise a new Lock is made.
                        Iterator<Lock> iterator = this.scannedLocks.iterator();

                        while (iterator.hasNext()) {
                            Lock candidate = iterator.next();
                            if (candidate.getMac().equals(mac)) {
                                found = candidate;
                                break;
                            }
                        }

                        Lock lock = found == null ? new Lock() : found;
                        Lock storedLock = LockStore.getInstance().getLockByMac(mac);
                        if (storedLock != null) {
                            if (storedLock.getDevType() != devType) {
                                com.a.a.d.b("LockController").b("device type not match! %x : %x", new Object[]{Integer.valueOf(devType), Integer.valueOf(storedLock.getDevType())});
                            }

                            if (storedLock.getDevId() != devId) {
                                com.a.a.d.b("LockController").b("device id not match! %x : %x", new Object[]{Integer.valueOf(devId), Integer.valueOf(storedLock.getDevId())});
                            }

                            if (storedLock.getFwVersion() != fwVersion) {
                                com.a.a.d.b("LockController").b("device firmware not match! %x : %x", new Object[]{Integer.valueOf(fwVersion), Integer.valueOf(storedLock.getFwVersion())});
                            }

                            // copy runs before the setters, so the advertised MAC, type, id,
                            // firmware, rssi and ssid replace the stored values.
                            lock.copy(storedLock);
                        }

                        lock.setMac(mac);
                        lock.setDevType(devType);
                        lock.setDevId(devId);
                        lock.setFwVersion(fwVersion);
                        lock.setRssi(rssi);
                        lock.setSsid(ssid);
                        // With notifyImmediately the listener hears of each lock as it arrives;
                        // the lock is kept in scannedLocks either way.
                        if (this.notifyImmediately) {
                            LopeManager.getInstance().stateListener.onScanDetectedImmediately(lock);
                        }

                        this.scannedLocks.add(lock);
                    }

                    break;
                }
                case 2008: {
                    // stopScan also removes any further 2008, so a failure followed by the timeout
                    // is reported once.
                    this.stopScan();
                    // Only the timeout (code 3) in gather mode with at least one lock delivers the
                    // list. Every other case reports onScanFail with arg1, including the timeout
                    // after per-device notifying, which arrives as code 3.
                    if (message.arg1 == 3 && !this.notifyImmediately && !this.scannedLocks.isEmpty()) {
                        LopeManager.getInstance().stateListener.onScanDetectedTogether(this.scannedLocks);
                        break;
                    }

                    com.a.a.d.b("LockController").c("MSG_LOCK_SCAN_FAIL. %d", new Object[]{Integer.valueOf(message.arg1)});
                    o.b(this.getContext(), "ev_scan_f", "err_" + message.arg1);
                    LopeManager.getInstance().stateListener.onScanFail(message.arg1);
                    break;
                }
                case 2009: {
                    this.stopScan();
                    break;
                }
                case 2010: {
                    // Connecting needs a chosen lock. In state 3 a second request is only logged,
                    // so one connect runs at a time.
                    if (this.currentLock != null) {
                        if (this.state == 3) {
                            com.a.a.d.b("LockController").c("connecting...");
                        }
                        else {
                            if (this.currentAccess != null) {
                                // Once connecting starts, the chosen lock's id is written into the
                                // access record.
                                this.currentAccess.setLockId(this.currentLock.getId());
                            }

                            this.dbHelper.sendEmptyMessageDelayed(2011, 0L);
                            this.state = 3;
                            o.a(this.getContext(), "ev_connl");
                            com.a.a.d.b("LockController").d("connect device: " + this.currentLock.getId() + ", mac: " + this.currentLock.getMac());
                            // onConnected measures connect cost from here. prepareConnect runs
                            // before connect, which gets the lock's MAC and firmware version.
                            this.connectStartTime = Clock.now();
                            this.lockStrategy.prepareConnect();
                            this.lockStrategy.connect(this.currentLock.getMac(), this.currentLock.getFwVersion());
                        }
                    }

                    break;
                }
                case 2012: {
                    o.a(this.getContext(), "ev_connl_s");
                    LopeManager.getInstance().stateListener.onConnected();
                    break;
                }
                case 2013: {
                    // Sets state 5 and passes the lock's password to the strategy's open. A call
                    // taking over 50 ms is logged.
                    if (this.currentLock != null) {
                        this.state = 5;
                        this.dbHelper.sendEmptyMessageDelayed(2014, 0L);
                        o.a(this.getContext(), "ev_openl");
                        this.openStartTime = Clock.now();
                        this.lockStrategy.open(this.currentLock.getPassword());
                        long cost = Clock.now() - this.openStartTime;
                        if (cost > 50) {
                            com.a.a.d.b("LockController").c("[time cost] open device. %dms ", new Object[]{Long.valueOf(cost)});
                        }
                    }

                    break;
                }
                case 2015: {
                    o.a(this.getContext(), "ev_openl_s");
                    // Success records result 0 and marks the result reported, so the later 2019
                    // adds no failure.
                    this.finishAccess(0);
                    this.openResultReported = true;
                    LopeManager.getInstance().stateListener.onOpenSuccess();
                    break;
                }
                // Codes in arg1: 1 from onOpenError, 2 from a second reconnect request, 3 for a
                // lock not in the store, 4 from 2055, 5 the 30-second timeout, 6 no usable BLE at
                // 2003.
                case 2016: {
                    // Removing other 2016 messages drops the pending 30-second timeout, so it does
                    // not report a second failure.
                    this.dbHelper.removeMessages(2016);
                    o.b(this.getContext(), "ev_openl_f", "err_" + message.arg1);
                    // stopOperation disconnects, which leads to 2019 and onDisconnected after this
                    // failure is reported.
                    this.stopOperation();
                    this.finishAccess(message.arg1);
                    this.openResultReported = true;
                    LopeManager.getInstance().stateListener.onOpenFailed(message.arg1);
                    break;
                }
                case 2017: {
                    this.disconnectDevice();
                    break;
                }
                case 2018: {
                    // 2018 asks the lock side to disconnect, while 2017 disconnects locally.
                    // onOpened schedules them 200 ms and 2 s after opening.
                    if (this.currentLock != null) {
                        com.a.a.d.b("LockController").d("disconnect by remote device: " + this.currentLock.getId() + ", mac: " + this.currentLock.getMac());
                        this.lockStrategy.disconnectRemote();
                    }

                    break;
                }
                case 2019: {
                    // Returns to idle. If neither success nor failure was reported, the attempt is
                    // closed and reported as failure code 1 before onDisconnected.
                    this.state = 0;
                    this.running = false;
                    if (!this.openResultReported) {
                        this.finishAccess(1);
                        LopeManager.getInstance().stateListener.onOpenFailed(1);
                    }

                    LopeManager.getInstance().stateListener.onDisconnected();
                    break;
                }
                case 2020: {
                    // obj holds the MAC, and arg1 of 1 allows one pull by MAC through 2053 when
                    // the store lacks it. 2054 in state 2 repeats this lookup with arg1 0, so a
                    // MAC that is still unknown then fails with code 3 instead of pulling again.
                    String mac = ((String) message.obj);
                    boolean pullIfUnknown = message.arg1 == 1;
                    this.lockMac = mac;
                    this.state = 2;
                    Lock lock = LockStore.getInstance().getLockByMac(mac);
                    if (lock == null) {
                        com.a.a.d.b("LockController").c("Unauthorized. mac: " + mac);
                        if (pullIfUnknown) {
                            this.dbHelper.sendMessage(2053, 0, mac);
                            break;
                        }

                        this.dbHelper.sendMessage(2016, 3, null);
                    }
                    else {
                        this.currentLock = lock;
                        this.dbHelper.sendEmptyMessageDelayed(2003, 0L);
                    }

                    break;
                }
                case 2021: {
                    // Works like 2020 but looks the lock up by id in locksById and never pulls; an
                    // unknown id fails with code 3.
                    String lockId = ((String) message.obj);
                    this.state = 2;
                    Lock lock = LockStore.getInstance().locksById.get(lockId);
                    if (lock == null) {
                        com.a.a.d.b("LockController").c("Unauthorized. id: " + lockId);
                        this.dbHelper.sendMessage(2016, 3, null);
                    }
                    else {
                        this.currentLock = lock;
                        this.dbHelper.sendEmptyMessageDelayed(2003, 0L);
                    }

                    break;
                }
                case 2022: {
                    // Opens a lock without the store lookup. A temporary Lock holding only MAC,
                    // password and firmware version becomes currentLock.
                    Bundle data = message.getData();
                    String mac = data.getString("mac");
                    String password = data.getString("password");
                    int fwVersion = data.getInt("fw_type");
                    Lock lock = new Lock();
                    lock.setMac(mac);
                    lock.setPassword(password);
                    lock.setFwVersion(fwVersion);
                    this.state = 2;
                    this.currentLock = lock;
                    this.dbHelper.sendEmptyMessageDelayed(2003, 0L);
                    break;
                }
                case 2023: {
                    // Sends the current Clock.now() value to the connected lock through the
                    // strategy.
                    this.lockStrategy.syncTime(Clock.now());
                    break;
                }
                case 2024: {
                    this.stopOperation();
                    break;
                }
                case 2050: {
                    // arg1 of 1 forces a pull even when the stored set matches.
                    this.applyLockSet(((List<String>) message.obj), message.arg1 == 1);
                    break;
                }
                case 2051: {
                    o.a(this.getContext(), "ev_sls_s");
                    LockStore.getInstance().setLockSetFlag(true);
                    LopeManager.getInstance().stateListener.onSetLockSetSuccess();
                    break;
                }
                case 2052: {
                    LopeManager.getInstance().stateListener.onSetLockSetFail();
                    break;
                }
                case 2053: {
                    // Pulls one lock's record by MAC through PullByMacRequest; its result is not
                    // handled here.
                    List<String> macs = new ArrayList<>();
                    macs.add(((String) message.obj));
                    LockService lockService = LockService.getInstance();
                    BaseTask task = new PullByMacRequest(lockService.context);
                    task.addParam("mac", macs);
                    task.execute();
                    break;
                }
                case 2054: {
                    // In state 2 the MAC lookup runs again without allowing another pull. In state
                    // 5 the attempt goes back through 2003, which sends open again.
                    if (this.state == 2) {
                        this.dbHelper.sendMessage(2020, 0, this.lockMac);
                    }
                    else if (this.state == 5) {
                        this.dbHelper.sendEmptyMessageDelayed(2003, 0L);
                    }

                    break;
                }
                case 2055: {
                    // Fails with code 4 only while a lock is chosen (2) or opening (5); in other
                    // phases it is ignored.
                    if (this.state == 2 || this.state == 5) {
                        this.dbHelper.sendMessage(2016, 4, null);
                    }

                    break;
                }
                case 2059: {
                    // Starts a black-tag sync for dev_id with the ids in "id". If
                    // "clear_black_tags" is set, the lock's tag list is cleared first and
                    // onTagClearFinished resumes through 2060; otherwise the first batch goes at
                    // once.
                    int devId = message.getData().getInt("dev_id");
                    List<Integer> ids = message.getData().getIntegerArrayList("id");
                    this.devId = devId;
                    this.tagIds.clear();
                    this.tagIds.addAll(ids);
                    this.pendingTagCount = this.tagIds.size();
                    boolean clearBlackTags = SharedPrefs.getInstance().getBoolean("clear_black_tags");
                    if (clearBlackTags) {
                        this.lockStrategy.clearBlackTags();
                    }
                    else {
                        this.sendTagBatch();
                    }

                    break;
                }
                // Arrives 200 ms after onTagClearFinished. While ids remain it sends the next
                // batch. When none are left, the device's stored entry is removed and saved, and
                // the open step 2013 follows.
                case 2060: {
                    if (this.pendingTagCount > 0) {
                        this.sendTagBatch();
                    }
                    else {
                        BlackCardStore.getInstance().removeDevice(this.devId);
                        BlackCardStore.getInstance().save();
                        this.dbHelper.sendEmptyMessageDelayed(2013, 0L);
                    }

                    break;
                }
                // Posted 200 ms after retryTagSync. It works like 2060, but once all ids are sent
                // it removes only those cards from the device's stored list.
                case 2061: {
                    if (this.pendingTagCount > 0) {
                        this.sendTagBatch();
                    }
                    else {
                        BlackCardStore.getInstance().removeCards(this.devId, this.tagIds);
                        BlackCardStore.getInstance().save();
                        this.dbHelper.sendEmptyMessageDelayed(2013, 0L);
                    }

                    break;
                }
                case 2100: {
                    // Replaces the stored black cards of dev_id with the given ids and sets
                    // "clear_black_tags", so the next sync clears the lock's list before sending.
                    int devId = message.getData().getInt("dev_id");
                    List<Integer> ids = message.getData().getIntegerArrayList("id");
                    BlackCardStore.getInstance().removeDevice(devId);
                    BlackCardStore.getInstance().getOrCreateCardMap(devId);
                    if (ids != null) {
                        for (Integer id : ids) {
                            BlackCard card = new BlackCard();
                            card.devId = devId;
                            card.cardId = id;
                            BlackCardStore.getInstance().addCard(card);
                        }
                    }

                    BlackCardStore.getInstance().save();
                    SharedPrefs.getInstance().putBoolean("clear_black_tags", true);
                    break;
                }
                case 3001: {
                    // Accesses are saved locally first. Upload runs only when an active network is
                    // available and connected, and it is skipped when there is no context.
                    AccessStore.getInstance().save();
                    Context context = this.getContext();
                    boolean connected = false;
                    if (context != null) {
                        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
                        if (networkInfo != null) {
                            connected = networkInfo.isAvailable() && networkInfo.isConnected();
                        }
                    }

                    if (connected) {
                        LockService.getInstance().uploadAccesses();
                    }

                    break;
                }
                case 3002: {
                    // Uploads without checking the network.
                    LockService.getInstance().uploadAccesses();
                    break;
                }
                case 3003: {
                    AccessStore.getInstance().clear();
                    break;
                }
                case 3004: {
                    break;
                }
                case 50001: {
                    // 50001 and 50002 resume and pause the detector without changing the saved
                    // preference.
                    if (this.shakeEnabled) {
                        this.shaker.start();
                    }

                    break;
                }
                case 50002: {
                    if (this.shakeEnabled) {
                        this.shaker.stop();
                    }

                    break;
                }
                default: {
                    return false;
                }
            }

            handled = true;
        }

        return handled;
    }

    @Override
    public final void vibrate() {
        // Repeat index -1 plays the pattern once.
        this.vibrator.vibrate(VIBRATE_PATTERN, -1);
    }

    @Override
    public final void init() {
        this.registerMessage(50001);
        this.registerMessage(50002);
        this.registerMessage(2001);
        this.registerMessage(2003);
        this.registerMessage(2024);
        this.registerMessage(2002);
        this.registerMessage(2004);
        this.registerMessage(2006);
        this.registerMessage(2007);
        this.registerMessage(2008);
        this.registerMessage(2010);
        this.registerMessage(2012);
        this.registerMessage(2013);
        this.registerMessage(2015);
        this.registerMessage(2009);
        this.registerMessage(2017);
        this.registerMessage(2018);
        this.registerMessage(2019);
        this.registerMessage(2016);
        this.registerMessage(2050);
        this.registerMessage(2051);
        this.registerMessage(2052);
        this.registerMessage(2053);
        this.registerMessage(2054);
        this.registerMessage(2055);
        this.registerMessage(2020);
        this.registerMessage(2021);
        this.registerMessage(2022);
        this.registerMessage(2023);
        this.registerMessage(2100);
        this.registerMessage(2059);
        this.registerMessage(2060);
        this.registerMessage(2061);
        this.registerMessage(3002);
        this.registerMessage(3003);
        this.registerMessage(3004);
        this.registerMessage(3001);
        if (!this.receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            this.getContext().registerReceiver(this.stateReceiver, filter);
            this.receiverRegistered = true;
        }

        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!this.lockStrategy.init(this)) {
            com.a.a.d.b("LockController").b("lock strategy init fail.");
        }

        this.shakeEnabled = SharedPrefs.getInstance().getBoolean("shake_enable");
        if (this.shakeEnabled) {
            this.shaker.start();
        }
    }

    /**
     * Called by the strategy once connected: sets state 4, reports the connect cost and posts 2012
     * with the lock's id and MAC. A lock of device type 2 with stored black cards first syncs tags
     * through 2059 and returns, and opening then follows from 2060 or 2061. Otherwise open is
     * scheduled below.
     */
    @Override
    public final void onConnected() {
        this.state = 4;
        long now = Clock.now();
        long cost = now - this.connectStartTime;
        o.c(this.getContext(), "ev_conn_cost", String.format(Locale.ENGLISH, "{\"cost\":%d}", new Object[]{Long.valueOf(cost)}));
        com.a.a.d.b("LockController").d("[time cost: %6d ms] connected. ", new Object[]{Long.valueOf(cost)});
        Bundle data = new Bundle();
        data.putString("ble_name", this.currentLock.getId());
        data.putString("ble_mac", this.currentLock.getMac());
        Message connectedMessage = Message.obtain();
        connectedMessage.what = 2012;
        connectedMessage.setData(data);
        this.dbHelper.sendMessageDelayed(connectedMessage, 0L);
        if (this.currentLock.getDevType() == 2) {
            Map<Integer, BlackCard> cardMap = BlackCardStore.getInstance().getCardMap(this.currentLock.getDevId());
            if (cardMap != null) {
                List<Integer> storedTagIds = new ArrayList<>();
                for (BlackCard card : cardMap.values()) {
                    storedTagIds.add(Integer.valueOf(card.cardId));
                }

                ArrayList<Integer> firstTagIds = new ArrayList<>();
                // Only the first four ids in the map's iteration order go into 2059, so seven
                // stored cards give a sync of four.
                int count = storedTagIds.size() < 4 ? storedTagIds.size() : 4;
                for (int index = 0; index < count; ++index) {
                    firstTagIds.add(storedTagIds.get(index));
                }

                Bundle tagData = new Bundle();
                tagData.putInt("dev_id", this.currentLock.getDevId());
                tagData.putIntegerArrayList("id", firstTagIds);
                Message tagMessage = Message.obtain();
                tagMessage.what = 2059;
                tagMessage.setData(tagData);
                this.dbHelper.sendMessageDelayed(tagMessage, 0L);
                return;
            }
        }

        // About one connection in ten also syncs the lock clock before opening.
        int delay = new Random().nextInt(100) % 10 == 0 ? 1000 : 10;
        if (delay > 10) {
            this.dbHelper.sendEmptyMessageDelayed(2023, 0L);
        }

        // Removing earlier 2013 messages leaves one pending open. The delay is 1000 ms after a
        // time sync and 10 ms otherwise.
        this.dbHelper.removeMessages(2013);
        this.dbHelper.sendEmptyMessageDelayed(2013, delay);
    }

    /**
     * Resets the phase and the strategy. It drops pending disconnect, failure and final messages
     * and posts 2019 at once, so the cycle ends through a single 2019. A dropped 2016, such as the
     * timeout, leaves 2019 to report failure code 1 if nothing was reported.
     */
    @Override
    public final void onDisconnected() {
        this.state = 0;
        this.lockStrategy.reset();
        this.dbHelper.removeMessages(2017);
        this.dbHelper.removeMessages(2018);
        this.dbHelper.removeMessages(2016);
        this.dbHelper.removeMessages(2019);
        this.dbHelper.sendEmptyMessageDelayed(2019, 0L);
    }

    /**
     * Removing 2016 cancels the timeout. After the success message, the lock is asked to
     * disconnect after 200 ms and is disconnected locally after 2 s; earlier copies of these are
     * removed first, so only the newest timing counts.
     */
    @Override
    public final void onOpened() {
        this.dbHelper.removeMessages(2016);
        this.state = 6;
        long now = Clock.now();
        long cost = now - this.openStartTime;
        o.c(this.getContext(), "ev_open_cost", String.format(Locale.ENGLISH, "{\"cost\":%d}", new Object[]{Long.valueOf(cost)}));
        com.a.a.d.b("LockController").d("[time cost: %6d ms] opened. ", new Object[]{Long.valueOf(cost)});
        this.dbHelper.sendEmptyMessageDelayed(2015, 0L);
        this.dbHelper.removeMessages(2018);
        this.dbHelper.sendEmptyMessageDelayed(2018, 200L);
        this.dbHelper.removeMessages(2017);
        this.dbHelper.sendEmptyMessageDelayed(2017, 2000L);
    }

    @Override
    public final void onOpenError() {
        this.dbHelper.sendMessage(2016, 1, null);
    }

    /**
     * The first request in an attempt pulls the lock by MAC through 2053, and a second one fails
     * with code 2. retried is cleared only when 2003 starts a fresh attempt.
     */
    @Override
    public final void onReconnectRequest() {
        if (this.retried) {
            this.dbHelper.sendMessage(2016, 2, null);
            return;
        }

        this.retried = true;
        this.dbHelper.sendMessage(2053, 0, this.currentLock.getMac());
    }

    @Override
    public final void retryTagSync() {
        this.dbHelper.sendEmptyMessageDelayed(2061, 200L);
    }

    /**
     * onReadyToOpen, onOpenLockRetry and onOpenReady each replace any pending open with one sent
     * at once; onOpenDelayed does the same with a 50 ms delay.
     */
    @Override
    public final void onReadyToOpen() {
        this.dbHelper.removeMessages(2013);
        this.dbHelper.sendEmptyMessageDelayed(2013, 0L);
    }

    @Override
    public final void onTagClearFinished() {
        // The clear is done, so the flag is reset before the batches resume, and the next sync
        // does not clear again unless 2100 sets it.
        SharedPrefs.getInstance().putBoolean("clear_black_tags", false);
        this.dbHelper.sendEmptyMessageDelayed(2060, 200L);
    }

    @Override
    public final void onOpenLockRetry() {
        this.dbHelper.removeMessages(2013);
        this.dbHelper.sendEmptyMessageDelayed(2013, 0L);
    }

    @Override
    public final void onOpenDelayed() {
        this.dbHelper.removeMessages(2013);
        this.dbHelper.sendEmptyMessageDelayed(2013, 50L);
    }

    @Override
    public final void onOpenReady() {
        this.dbHelper.removeMessages(2013);
        this.dbHelper.sendEmptyMessageDelayed(2013, 0L);
    }
}
