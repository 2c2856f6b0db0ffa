/*
 * Stand-in for the fingerprintidentify library's BaseFingerprint (the library under this package
 * name is served by no registry): the listener types of a fingerprint check, written from the
 * app's callers.
 */
package com.fingerprint.fingerprintidentify.base;

public abstract class BaseFingerprint {

    public interface FingerprintIdentifyListener {
        void onSucceed();

        void onNotMatch(int availableTimes);

        void onFailed(boolean isDeviceLocked);

        void onStartFailedByDeviceLocked();
    }

    public interface FingerprintIdentifyExceptionListener {
        void onCatchException(Throwable exception);
    }
}
