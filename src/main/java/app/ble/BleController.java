package app.ble;

/**
 * One protocol generation of the BLE door lock, driven over GATT. Results arrive as
 * "lope.door.ACTION_BLE_RET_STATUS" broadcasts.
 */
public interface BleController {

    boolean connect(String address, boolean refresh);

    void disconnect();

    /** Sends parameter command with text data. */
    boolean setParam(int command, String data);

    /** Sends parameter command with raw data (null for none). */
    boolean setParamBytes(int command, byte[] data);

    /** Sends the open command with the lock key. */
    boolean openDoor(String key);
}
