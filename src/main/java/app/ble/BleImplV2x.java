package app.ble;

import android.content.Context;

/**
 * The locks with firmware 0x20 (framed commands on 0x2561, framed answers on 0x2562).
 */
public final class BleImplV2x extends BleConnector {

    /** Cleared when the SDK sets the transport up. */
    public boolean connected;

    public BleImplV2x(Context context) {
        super(context);
    }
}
