package com.branoro.utils;

import android.content.Context;

import com.branoro.bean.SettingBean;
import com.fingerprint.fingerprintidentify.FingerprintIdentify;
import com.fingerprint.fingerprintidentify.base.BaseFingerprint;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Unlocking the app with a fingerprint: whether the phone can, the check itself, and the user's
 * switch for it.
 */
public class FingerprintHelper {

    /** How many wrong fingers a check allows. */
    public static final int MAX_TIMES = 5;

    private FingerprintHelper() {
    }

    /** What the phone offers, with a check ready to start. */
    public static class CheckResult {
        public final boolean isHardwareEnable;
        public final boolean isRegisteredFingerprint;
        public final FingerprintIdentify identify;

        CheckResult(FingerprintIdentify identify) {
            this.identify = identify;
            this.isHardwareEnable = identify.isHardwareEnable();
            this.isRegisteredFingerprint = identify.isRegisteredFingerprint();
        }

        public void startIdentify(final IdentifyResult result) {
            identify.startIdentify(MAX_TIMES, new BaseFingerprint.FingerprintIdentifyListener() {
                @Override
                public void onSucceed() {
                    result.onSucceed();
                }

                @Override
                public void onNotMatch(int availableTimes) {
                    result.onNotMatch(availableTimes);
                }

                @Override
                public void onFailed(boolean isDeviceLocked) {
                    result.onFailed(isDeviceLocked);
                }

                @Override
                public void onStartFailedByDeviceLocked() {
                    result.onStartFailedByDeviceLocked();
                }
            });
        }
    }

    public interface IdentifyResult {
        void onSucceed();

        void onNotMatch(int availableTimes);

        void onFailed(boolean isDeviceLocked);

        void onStartFailedByDeviceLocked();
    }

    /** The phone's fingerprint support, on the main thread. */
    public static Observable<CheckResult> checkIdentify(final Context context) {
        return Observable.fromCallable(new java.util.concurrent.Callable<CheckResult>() {
            @Override
            public CheckResult call() throws Exception {
                return new CheckResult(new FingerprintIdentify(context.getApplicationContext()));
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /** The user turns fingerprint unlocking on. */
    public static void open() {
        SettingBean.getInstance().setLockFingerprintEnable(true);
    }

    public static void close() {
        SettingBean.getInstance().setLockFingerprintEnable(false);
    }
}
