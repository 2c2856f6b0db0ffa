package app.ble;

/**
 * Commands to the connected lock.
 */
public final class BleCommand {

    private BleCommand() {
    }

    /**
     * Sends the open command with the key; false when no lock is connected or it cannot be sent.
     */
    public static boolean openDirect(String key) {
        BleController controller = BleManager.getInstance().active;
        return controller != null && controller.openDoor(key);
    }

    /**
     * Sends a command without data, such as 6 (end the link) or 15 (empty the black list).
     */
    public static boolean sendCommand(int command) {
        BleController controller = BleManager.getInstance().active;
        return controller != null && controller.setParamBytes(command, null);
    }
}
