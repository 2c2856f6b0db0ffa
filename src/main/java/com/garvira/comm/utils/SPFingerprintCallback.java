/*
 * Receives the outcome of a fingerprint authentication request.
 */
package com.garvira.comm.utils;

public interface SPFingerprintCallback {
    void onFPAuthSucceeded();

    void onFPAuthFailed(CharSequence errString);
}
