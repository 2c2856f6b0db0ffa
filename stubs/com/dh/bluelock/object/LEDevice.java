/*
 * Stand-in for com.dh.bluelock.object.LEDevice of the Dahao BLE lock SDK (a vendor SDK no registry
 * serves): a lock seen in a scan, identified by the name it advertises.
 */
package com.dh.bluelock.object;

public class LEDevice {

    private final String deviceId;
    private final String address;

    public LEDevice(String deviceId, String address) {
        this.deviceId = deviceId;
        this.address = address;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAddress() {
        return address;
    }
}
