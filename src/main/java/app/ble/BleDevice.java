package app.ble;

/**
 * A lock seen in a BLE scan.
 */
public final class BleDevice {
    public int type;
    public int devId;
    public int fwVersion;
    public int versionHigh;
    public int versionLow;
    public String address;
    public String name;
}
