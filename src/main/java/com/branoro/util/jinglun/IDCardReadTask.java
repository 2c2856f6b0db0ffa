package com.branoro.util.jinglun;

import android.os.Handler;
import android.os.Looper;

/**
 * Reads an ID card with the connected reader off the main thread and tells the listener on it:
 * the card, or an error code (4: no card on the reader).
 */
public class IDCardReadTask {

    public interface ReaderTaskListener {
        void readResult(BTCardReader.Info info, int errorCode);
    }

    /** The card was not found on the reader. */
    public static final int ERROR_NO_CARD = 4;
    /** The reader is not connected. */
    public static final int ERROR_NOT_CONNECTED = 1;

    private static final IDCardReadTask TASK = new IDCardReadTask();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ReaderTaskListener listener;

    private IDCardReadTask() {
    }

    public static IDCardReadTask getReadTask() {
        return TASK;
    }

    public void setCallback(ReaderTaskListener listener) {
        this.listener = listener;
    }

    /** Reads once (or keeps trying while loop is set) from the reader at mac. */
    public void readCard(final String mac, final boolean loop) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BTCardReader reader = BTCardReader.getReader();
                if (reader.checkDeviceStatus() != BTCardReader.OK
                        && reader.openDevice(BTDeviceFinder.getDevice(mac)) != BTCardReader.OK) {
                    post(null, ERROR_NOT_CONNECTED);
                    return;
                }
                if (reader.findCard() != BTCardReader.OK || reader.selectCard() != BTCardReader.OK) {
                    post(null, ERROR_NO_CARD);
                    return;
                }
                BTCardReader.Info info = reader.readCard();
                post(info, info == null ? ERROR_NO_CARD : 0);
            }
        }, "id-card-read").start();
    }

    private void post(final BTCardReader.Info info, final int errorCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.readResult(info, errorCode);
                }
            }
        });
    }
}
