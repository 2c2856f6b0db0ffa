/*
 * Wraps support-library fingerprint authentication and reports results through
 * SPFingerprintCallback. authenticate checks for hardware and then for enrolled fingerprints,
 * reporting a failure message if either is missing; otherwise it starts a request with a new
 * cancellation signal. The static signal and authenticating flag are shared by all calls: starting
 * a request cancels the previous one, and cancel clears the flag so FPAuthCallback ignores later
 * system callbacks.
 */
package com.garvira.comm.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import com.garvira.PLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class SPFingerprintUtil {

    private static final String USE_FINGERPRINT = "android.permission.USE_FINGERPRINT";
    private static final int FINGERPRINT_PERMISSION_REQUEST_CODE = 0;

    private static CancellationSignal cs = null;
    private static AtomicBoolean authenticating = new AtomicBoolean(false);

    public static void requestPermission(Activity activity) {
        SPIntentUtil.requestPermission(activity, new String[]{USE_FINGERPRINT}, FINGERPRINT_PERMISSION_REQUEST_CODE);
    }

    public static boolean isAvailable(Context context) {
        FingerprintManagerCompat fpm = FingerprintManagerCompat.from(context);
        return fpm.isHardwareDetected() && fpm.hasEnrolledFingerprints();
    }

    public static boolean isHardwareDetected(Context context) {
        FingerprintManagerCompat fpm = FingerprintManagerCompat.from(context);
        return fpm.isHardwareDetected();
    }

    public static void authenticate(Context context, SPFingerprintCallback callback) {
        FingerprintManagerCompat fpm = FingerprintManagerCompat.from(context);
        FPAuthCallback cb = new FPAuthCallback(callback);
        // Neither check starts a request; with a null callback the failure is silent.
        if (!fpm.isHardwareDetected()) {
            if (callback != null) {
                callback.onFPAuthFailed("您的手机没有指纹设备");
            }
        } else if (!fpm.hasEnrolledFingerprints()) {
            if (callback != null) {
                callback.onFPAuthFailed("您的手机内还没有录入没有指纹，无法进行验证");
            }
        } else {
            // Cancels any request still running before replacing the shared signal.
            if (cs != null) {
                cs.cancel();
            }
            cs = new CancellationSignal();
            authenticating.set(true);
            // Passes no crypto object, flags 0 and a null handler.
            fpm.authenticate(null, 0, cs, cb, null);
        }
    }

    public static void cancel() {
        // The flag is cleared before cancelling, so results that arrive afterwards are dropped by
        // FPAuthCallback.
        authenticating.set(false);
        if (cs != null) {
            cs.cancel();
        }
        cs = null;
    }

    private static class FPAuthCallback extends
            FingerprintManagerCompat.AuthenticationCallback {
        private SPFingerprintCallback mCallback;

        public FPAuthCallback(SPFingerprintCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // Results are forwarded only while the shared flag is set.
            if (authenticating.get()) {
                PLog.v("onAuthenticationError errMsgId=%d, errString=%s", errMsgId, errString);
                // Cancellation errors are not reported, because authenticate itself cancels the
                // previous request whenever a new one starts.
                if (errMsgId != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    if (mCallback != null) {
                        mCallback.onFPAuthFailed(errString);
                    }
                }
            }
        }

        @Override
        public void onAuthenticationFailed() {
            if (authenticating.get()) {
                if (mCallback != null) {
                    // A finger that does not match is reported as a failure with a fixed
                    // "fingerprint does not match" message.
                    mCallback.onFPAuthFailed("指纹不一致");
                }
            }
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            // Help messages are not forwarded to the caller.
            super.onAuthenticationHelp(helpMsgId, helpString);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            if (authenticating.get()) {
                if (mCallback != null) {
                    mCallback.onFPAuthSucceeded();
                }
            }
        }
    }
}
