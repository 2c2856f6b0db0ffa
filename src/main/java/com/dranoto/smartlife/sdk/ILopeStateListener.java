package com.dranoto.smartlife.sdk;

import com.dranoto.smartlife.frame.model.Access;
import com.dranoto.smartlife.frame.model.Lock;

import java.util.List;

/**
 * Events of the lock SDK, all delivered on the main thread.
 */
public interface ILopeStateListener {

    void onInitSuccess();

    void onInitFail();

    void onScanning();

    /** A lock seen during a scan started with immediately = true. */
    void onScanDetectedImmediately(Lock lock);

    /** The locks seen during a scan started with immediately = false, when the scan time is over. */
    void onScanDetectedTogether(List<Lock> locks);

    /** 2: Bluetooth off or missing, 3: scan time over with nothing found, 4: no BLE, 1: scan error. */
    void onScanFail(int reason);

    void onConnected();

    void onDisconnected();

    void onOpenSuccess();

    /**
     * 1: refused or no answer, 2: wrong key after a refresh, 3: lock unknown, 4: lock lookup failed,
     * 5: timeout, 6: Bluetooth off or missing.
     */
    void onOpenFailed(int reason);

    void onSetLockSetSuccess();

    void onSetLockSetFail();

    /** Card taps the lock reported; they are stored and uploaded by the SDK. */
    void onTagAccessNotify(List<Access> accesses);
}
