/*
 * Joins a Wi-Fi access point, chosen either from a ScanResult or by SSID and security type, and
 * reports the outcome through an MSmartCallback on the main thread. run() checks that Wi-Fi is on
 * and quotes the SSID. If the device is already on that network and reconnecting is not required,
 * it completes at once; otherwise it asks WifiMonitor to connect. While mRunning is true, three
 * sources can end the task: the network event listener on a matching SSID, the supplicant
 * broadcast receiver on an error, and the main-handler timeout. Whichever fires first clears
 * mRunning and tears down the listener, the receiver and the pending timeout.
 */
package com.branoro.msmartsdk.business.internal.config.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;

import com.branoro.msmartsdk.common.network.network.NetworkMonitor;
import com.branoro.msmartsdk.common.network.network.WifiMonitor;
import com.branoro.msmartsdk.common.network.network.WifiNetworkEventListener;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public class ConnectWifiTask extends RunnableTask {
    private Context mContext;
    private final int mTimeout;

    /**
     * Tracks whether mWifiStateReceiver is registered, so registerWifiReceiver neither registers
     * it twice nor unregisters it when absent.
     */
    private boolean mIsRegister = false;
    /**
     * True when built from an SSID and security type. False when built from a ScanResult, which
     * then supplies both the SSID and the connection parameters.
     */
    protected final boolean mBySSID;
    private String mAccessPointSSID;
    private WifiMonitor.SecurityType mSecurityType;
    private ScanResult mScanResult;
    private Bundle mExtraData;
    /**
     * Volatile because it is read on whichever thread delivers the result.
     */
    private volatile MSmartCallback mCallback;
    /**
     * Network id returned by WifiMonitor. A value of -1 means the connection request could not be
     * set up, and the task fails with code 4875.
     */
    private int mNetID;

    /**
     * Both constructors set this to true. Only after setNeedReConnected(false) can run() finish
     * early when the device is already on the target SSID.
     */
    private boolean mNeedReConnected;

    /**
     * True from the connection request until the first success, failure or timeout. The receiver
     * and the timeout handler ignore events while it is false, and startWaiting skips its setup if
     * it has already dropped.
     */
    protected volatile boolean mRunning;

    /**
     * The SSID is read from the ScanResult here and read again in run(). mSecurityType stays null,
     * because this path uses the ScanResult overload of connectWifiAccessPoint.
     */
    public ConnectWifiTask(Context context, int timeout, ScanResult scanResult, Bundle extraData) {
        // The application context is kept so that the receiver registration is not tied to a
        // shorter-lived caller context.
        mContext = context.getApplicationContext();
        mTimeout = timeout;
        mScanResult = scanResult;
        mAccessPointSSID = mScanResult.SSID;
        mExtraData = extraData;

        mBySSID = false;
        mNeedReConnected = true;
    }

    public ConnectWifiTask(Context context, int timeout, String ssid, WifiMonitor.SecurityType securityType, Bundle extraData) {
        mContext = context.getApplicationContext();
        mAccessPointSSID = ssid;
        mSecurityType = securityType;
        mExtraData = extraData;
        mTimeout = timeout;

        mBySSID = true;
        mNeedReConnected = true;
    }

    public void setCallback(MSmartCallback callback) {
        this.mCallback = callback;
    }

    public boolean isNeedReConnected() {
        return mNeedReConnected;
    }

    public void setNeedReConnected(boolean isNeedReConnected) {
        this.mNeedReConnected = isNeedReConnected;
    }

    /**
     * Reads the callback once into a local, so a concurrent setCallback cannot swap it between the
     * null check and the call. Off the main thread, the call is posted to mMainHandler.
     */
    protected void notifyComplete() {
        final MSmartCallback callback = this.mCallback;
        if (callback != null) {
            if (isMainThread()) {
                callback.onComplete();
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete();
                    }
                });
            }
        }
    }

    /**
     * Uses the same main-thread delivery as notifyComplete, carrying an error instead.
     */
    protected void notifyFailed(final MSmartErrorMessage errorMessage) {
        final MSmartCallback callback = this.mCallback;
        if (callback != null) {
            if (isMainThread()) {
                callback.onError(errorMessage);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(errorMessage);
                    }
                });
            }
        }
    }

    @Override
    public void run() {
        if (NetworkMonitor.getInstance().getWifiMonitor().isWifiEnabled()) {
            // WifiInfo.getSSID returns valid UTF-8 names wrapped in double quotes, so the target
            // is quoted the same way before any comparison. For example, MyAP becomes "MyAP".
            mAccessPointSSID = parseSSID(mBySSID ? mAccessPointSSID : mScanResult.SSID);

            // Skips reconnecting only when the device is already connected and the caller has
            // turned mNeedReConnected off.
            if (NetworkMonitor.getInstance().getWifiMonitor().isWifiConnected() && !mNeedReConnected) {
                WifiInfo wifiInfo = NetworkMonitor.getInstance().getWifiMonitor().getConnectWifiInfo();
                // The device is already on the target network, so success is reported without
                // registering anything.
                if (mAccessPointSSID.equalsIgnoreCase(wifiInfo.getSSID())) {
                    notifyComplete();
                } else {
                    // mRunning is set and the listener is registered before the connect call, so a
                    // connection event arriving right after the request is not lost.
                    mRunning = true;
                    NetworkMonitor.getInstance().registerWifiNetworkEventListener(mWifiNetworkEventListener);
                    if (mBySSID) {
                        mNetID = NetworkMonitor.getInstance().getWifiMonitor().connectWifiAccessPoint(mAccessPointSSID, mSecurityType, mExtraData);
                    } else {
                        mNetID = NetworkMonitor.getInstance().getWifiMonitor().connectWifiAccessPoint(mScanResult, mExtraData);
                    }

                    // A -1 network id undoes the registration and fails with 4875, without
                    // starting the receiver or the timer.
                    if (mNetID == -1) {
                        MSmartErrorMessage errorMessage = new MSmartErrorMessage();
                        errorMessage.setErrorCode(4875);
                        errorMessage.setErrorMessage("Network id is invalid!");

                        mRunning = false;
                        NetworkMonitor.getInstance().unRegisterWifiNetworkEventListener(mWifiNetworkEventListener);
                        notifyFailed(errorMessage);
                    } else {
                        startWaiting();
                    }
                }
            } else {
                // The device is not connected, or reconnecting is required: this runs the same
                // connect-and-wait sequence as the branch above.
                mRunning = true;
                NetworkMonitor.getInstance().registerWifiNetworkEventListener(mWifiNetworkEventListener);
                if (mBySSID) {
                    mNetID = NetworkMonitor.getInstance().getWifiMonitor().connectWifiAccessPoint(mAccessPointSSID, mSecurityType, mExtraData);
                } else {
                    mNetID = NetworkMonitor.getInstance().getWifiMonitor().connectWifiAccessPoint(mScanResult, mExtraData);
                }

                if (mNetID == -1) {
                    MSmartErrorMessage errorMessage = new MSmartErrorMessage();
                    errorMessage.setErrorCode(4875);
                    errorMessage.setErrorMessage("Network id is invalid!");

                    mRunning = false;
                    NetworkMonitor.getInstance().unRegisterWifiNetworkEventListener(mWifiNetworkEventListener);
                    notifyFailed(errorMessage);
                } else {
                    startWaiting();
                }
            }
        } else {
            MSmartErrorMessage errorMessage = new MSmartErrorMessage();
            errorMessage.setErrorCode(4876);
            errorMessage.setErrorMessage("Wifi not enabled!");

            notifyFailed(errorMessage);
        }
    }

    @Override
    protected boolean handleMessage(Message msg) {
        if (msg.what == MSG_TIMEOUT && mRunning) {
            NetworkMonitor.getInstance().unRegisterWifiNetworkEventListener(mWifiNetworkEventListener);
            // Unregisters on the main thread, the same thread on which startWaiting registered the
            // receiver.
            registerWifiReceiver(false);
            mRunning = false;

            MSmartErrorMessage errorMessage = new MSmartErrorMessage();
            errorMessage.setErrorCode(4874);
            errorMessage.setErrorMessage("Connect Device timeout!");

            notifyFailed(errorMessage);
            return true;
        }

        // Other messages go to the base handler, which consumes them.
        return super.handleMessage(msg);
    }

    /**
     * Adds surrounding quotes unless both are already present. MyAP becomes "MyAP", while "MyAP"
     * is unchanged. A null SSID throws NullPointerException.
     */
    private String parseSSID(String ssid) {
        if (!(ssid.startsWith("\"") && ssid.endsWith("\""))) {
            ssid = String.format("\"%s\"", ssid);
        }

        return ssid;
    }

    /**
     * Acts as a guarded toggle: a repeated register or unregister call does nothing because of the
     * mIsRegister check.
     */
    private void registerWifiReceiver(boolean isRegister) {
        if (isRegister && !mIsRegister) {
            mIsRegister = true;

            IntentFilter filter = new IntentFilter();
            // Network state changes are received, but onReceive acts only on supplicant state
            // changes.
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            mContext.registerReceiver(mWifiStateReceiver, filter);
        } else if (!isRegister && mIsRegister) {
            mIsRegister = false;

            mContext.unregisterReceiver(mWifiStateReceiver);
        }
    }

    /**
     * Starts the receiver and timer on the main thread, unless the task already ended there.
     */
    private void startWaiting() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRunning) {
                    registerWifiReceiver(true);
                    // A timeout of zero or less sets no timer, so the task waits until the
                    // listener or the receiver ends it.
                    if (mTimeout > 0) {
                        mMainHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, mTimeout);
                    }
                }
            }
        });
    }



    /**
     * This is the success path. Connections to other SSIDs are ignored, and the task keeps
     * waiting.
     */
    private WifiNetworkEventListener mWifiNetworkEventListener = new WifiNetworkEventListener() {
        @Override
        public void onWifiDisconnected(WifiInfo wifiInfo) {

        }

        @Override
        public void onWifiConnected(WifiInfo wifiInfo) {
            if (wifiInfo != null) {
                String connectedSSID = wifiInfo.getSSID();

                // Uses an exact, case-sensitive match against the quoted SSID built in run().
                if (mAccessPointSSID.equals(connectedSSID)) {
                    // The timer is removed first, so a pending timeout cannot report failure after
                    // this success.
                    mMainHandler.removeMessages(MSG_TIMEOUT);
                    registerWifiReceiver(false);
                    mRunning = false;
                    NetworkMonitor.getInstance().unRegisterWifiNetworkEventListener(mWifiNetworkEventListener);

                    notifyComplete();
                }
            }
        }
    };

    private BroadcastReceiver mWifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mRunning) {
                String action = intent.getAction();

                if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                    SupplicantState supplicantState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                    // Only a DISCONNECTED state that carries EXTRA_SUPPLICANT_ERROR ends the task.
                    // A plain disconnect during association is ignored, and waiting continues.
                    if (SupplicantState.DISCONNECTED == supplicantState) {
                        if (intent.hasExtra(WifiManager.EXTRA_SUPPLICANT_ERROR)) {
                            final int errCode = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);

                            // ERROR_AUTHENTICATING becomes code 4877. Any other supplicant error
                            // becomes 4875.
                            if (WifiManager.ERROR_AUTHENTICATING == errCode) {
                                MSmartErrorMessage errorMessage = new MSmartErrorMessage();
                                errorMessage.setErrorCode(4877);
                                errorMessage.setErrorMessage("Password wrong!");

                                registerWifiReceiver(false);
                                mRunning = false;
                                mMainHandler.removeMessages(MSG_TIMEOUT);
                                NetworkMonitor.getInstance().unRegisterWifiNetworkEventListener(mWifiNetworkEventListener);

                                notifyFailed(errorMessage);
                            } else {
                                MSmartErrorMessage errorMessage = new MSmartErrorMessage();
                                errorMessage.setErrorCode(4875);
                                errorMessage.setErrorMessage("Connect wifi access point failed!");

                                registerWifiReceiver(false);
                                mRunning = false;
                                mMainHandler.removeMessages(MSG_TIMEOUT);
                                NetworkMonitor.getInstance().unRegisterWifiNetworkEventListener(mWifiNetworkEventListener);

                                notifyFailed(errorMessage);
                            }
                        }
                    }
                }
            }
        }
    };
}
