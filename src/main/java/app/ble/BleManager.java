package app.ble;

/**
 * Holds both lock transports and the one in use (active), chosen per lock by its firmware.
 */
public final class BleManager {

    /** Set once the transports have been made. */
    public static boolean initialized = false;

    private static BleManager instance;

    public BleImplV1x implV1x;
    public BleImplV2x implV2x;
    public BleController active;

    private BleManager() {
    }

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    /**
     * False when no lock is connected.
     */
    public boolean setParam(int command, String data) {
        BleController controller = active;
        return controller != null && controller.setParam(command, data);
    }
}
