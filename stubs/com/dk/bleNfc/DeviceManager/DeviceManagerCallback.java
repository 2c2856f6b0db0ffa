/*
 * Stand-in for the DK BLE-to-NFC reader SDK (com.dk.bleNfc; no registry serves it): what the reader reports to; every report does nothing unless overridden.
 */
package com.dk.bleNfc.DeviceManager;

public class DeviceManagerCallback {
    public void onReceiveConnectBtDevice(boolean connected) {
    }

    public void onReceiveDisConnectDevice(boolean disconnected) {
    }

    public void onReceiveConnectionStatus(boolean connected) {
    }

    public void onReceiveInitCiphy(boolean ok) {
    }

    public void onReceiveDeviceAuth(byte[] authData) {
    }

    public void onReceiveRfnSearchCard(boolean found, int cardType, byte[] cardSn, byte[] ats) {
    }

    public void onReceiveRfmSentApduCmd(byte[] answer) {
    }

    public void onReceiveRfmClose(boolean closed) {
    }

    public void onReceiveButtonEnter(byte keyValue) {
    }
}
