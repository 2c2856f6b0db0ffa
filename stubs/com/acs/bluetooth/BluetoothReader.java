/*
 * Stand-in for the ACS Bluetooth card-reader library (com.acs.bluetooth; no registry serves it): a card reader behind a GATT connection. The reader's secured command protocol is not
 * available: turning its notifications on reports a GATT failure, and commands are refused.
 */
package com.acs.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

public abstract class BluetoothReader {
    /** GATT_FAILURE. */
    static final int FAILURE = 257;

    public interface OnEnableNotificationCompleteListener {
        void onEnableNotificationComplete(BluetoothReader reader, int result);
    }

    public interface OnAuthenticationCompleteListener {
        void onAuthenticationComplete(BluetoothReader reader, int errorCode);
    }

    public interface OnResponseApduAvailableListener {
        void onResponseApduAvailable(BluetoothReader reader, byte[] apdu, int errorCode);
    }

    public interface OnCardStatusChangeListener {
        void onCardStatusChange(BluetoothReader reader, int status);
    }

    final BluetoothGatt gatt;
    final Handler main = new Handler(Looper.getMainLooper());
    private OnEnableNotificationCompleteListener enableListener;
    OnAuthenticationCompleteListener authenticationListener;
    OnResponseApduAvailableListener apduListener;
    OnCardStatusChangeListener cardStatusListener;

    BluetoothReader(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public void setOnEnableNotificationCompleteListener(OnEnableNotificationCompleteListener listener) {
        enableListener = listener;
    }

    public void setOnAuthenticationCompleteListener(OnAuthenticationCompleteListener listener) {
        authenticationListener = listener;
    }

    public void setOnResponseApduAvailableListener(OnResponseApduAvailableListener listener) {
        apduListener = listener;
    }

    public void setOnCardStatusChangeListener(OnCardStatusChangeListener listener) {
        cardStatusListener = listener;
    }

    public boolean enableNotification(boolean enable) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (enableListener != null) {
                    enableListener.onEnableNotificationComplete(BluetoothReader.this, FAILURE);
                }
            }
        });
        return true;
    }

    public boolean authenticate(byte[] masterKey) {
        return false;
    }

    public boolean transmitEscapeCommand(byte[] command) {
        return false;
    }

    public boolean transmitApdu(byte[] apdu) {
        return false;
    }
}
