package com.dranoto.smartlife.sdk.lock;

/**
 * How the lock controller drives one kind of lock.
 */
public interface LockStrategy {

    boolean init(LockCallback callback);

    /** Called when an open attempt starts. */
    void start();

    void startScan();

    void stopScan();

    /** Called just before connect. */
    void prepareConnect();

    void connect(String mac, int fwVersion);

    void open(String password);

    void disconnect();

    /** Asks the lock to end the link itself. */
    void disconnectRemote();

    void syncTime(long time);

    void sendBlackTags(int[] tagIds);

    void clearBlackTags();

    /** Called when the link is gone. */
    void reset();
}
