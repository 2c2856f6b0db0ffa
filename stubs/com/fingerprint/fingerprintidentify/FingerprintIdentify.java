/*
 * Stand-in for the fingerprintidentify library's FingerprintIdentify (served by no registry under
 * this package name): a fingerprint check over Android's FingerprintManager, with a number of
 * tries, written from the app's callers.
 */
package com.fingerprint.fingerprintidentify;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.fingerprint.fingerprintidentify.base.BaseFingerprint;

@SuppressWarnings("deprecation")
public class FingerprintIdentify {

    private final FingerprintManager manager;
    private final BaseFingerprint.FingerprintIdentifyExceptionListener exceptionListener;
    private CancellationSignal cancellation;
    private BaseFingerprint.FingerprintIdentifyListener listener;
    private int availableTimes;

    public FingerprintIdentify(Context context) {
        this(context, null);
    }

    public FingerprintIdentify(Context context, BaseFingerprint.FingerprintIdentifyExceptionListener exceptionListener) {
        FingerprintManager fm = null;
        try {
            fm = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        } catch (Throwable e) {
            if (exceptionListener != null) {
                exceptionListener.onCatchException(e);
            }
        }
        this.manager = fm;
        this.exceptionListener = exceptionListener;
    }

    public boolean isHardwareEnable() {
        try {
            return manager != null && manager.isHardwareDetected();
        } catch (SecurityException e) {
            report(e);
            return false;
        }
    }

    public boolean isRegisteredFingerprint() {
        try {
            return manager != null && manager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            report(e);
            return false;
        }
    }

    public boolean isFingerprintEnable() {
        return isHardwareEnable() && isRegisteredFingerprint();
    }

    /** Listens for a finger; after maxAvailableTimes wrong ones the check fails. */
    public void startIdentify(int maxAvailableTimes, BaseFingerprint.FingerprintIdentifyListener listener) {
        this.listener = listener;
        this.availableTimes = maxAvailableTimes;
        if (!isFingerprintEnable()) {
            listener.onFailed(false);
            return;
        }
        authenticate();
    }

    /** Listens again after a failure, with the tries left. */
    public void resumeIdentify() {
        if (listener != null && availableTimes > 0) {
            authenticate();
        }
    }

    public void cancelIdentify() {
        if (cancellation != null) {
            cancellation.cancel();
            cancellation = null;
        }
    }

    private void authenticate() {
        cancelIdentify();
        cancellation = new CancellationSignal();
        try {
            manager.authenticate(null, cancellation, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    listener.onSucceed();
                }

                @Override
                public void onAuthenticationFailed() {
                    availableTimes--;
                    if (availableTimes > 0) {
                        listener.onNotMatch(availableTimes);
                    } else {
                        cancelIdentify();
                        listener.onFailed(false);
                    }
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                        return;
                    }
                    listener.onFailed(errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                            || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT);
                }
            }, null);
        } catch (SecurityException e) {
            report(e);
            listener.onStartFailedByDeviceLocked();
        }
    }

    private void report(Throwable e) {
        if (exceptionListener != null) {
            exceptionListener.onCatchException(e);
        }
    }
}
