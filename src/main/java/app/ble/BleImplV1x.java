package app.ble;

import android.content.Context;

/**
 * The locks with firmware 0x14 (key written raw to 0x2561, answers notified on 0x2564).
 */
public final class BleImplV1x extends BleDoorController {

    public BleImplV1x(Context context) {
        super(context);
    }
}
