package com.dranoto.smartlife.sdk.lock;

import com.dranoto.smartlife.frame.model.Access;

import java.util.List;

/**
 * What a lock strategy reports to the lock controller.
 */
public interface LockCallback {

    void onScanFail(int errorCode);

    void onDeviceDetected(int devType, int devId, int fwVersion, String mac, String ssid, int rssi);

    void onConnected();

    void onDisconnected();

    void onOpened();

    /** The lock refused or the open command could not be sent. */
    void onOpenError();

    /** The lock refused the key: the key may have changed, so the lock should be pulled again. */
    void onReconnectRequest();

    /** Card taps the lock reported. */
    void onTagAccess(List<Access> accesses);

    /** A batch of black-listed cards was stored on the lock; send the next one. */
    void retryTagSync();

    /** The lock's black list was emptied. */
    void onTagClearFinished();

    /** The lock clock was set; open now. */
    void onReadyToOpen();

    /** Setting the lock clock failed; open anyway. */
    void onOpenLockRetry();

    /** Emptying the black list failed; open after a short pause. */
    void onOpenDelayed();

    /** Storing black-listed cards failed; open without them. */
    void onOpenReady();
}
