/*
 * Stand-in for the DK BLE-to-NFC reader SDK (com.dk.bleNfc; no registry serves it): an NTAG21x card on the reader. The reader's protocol is not available, so no card is
 * ever found on it (see BleNfcDevice) and a read does not answer.
 */
package com.dk.bleNfc.card;

import com.dk.bleNfc.Exception.CardNoResponseException;

public class Ntag21x {

    /** Told of the progress of a long read. */
    public interface ScheduleCallback {
        void onSchedule(int percent);
    }

    public byte[] longReadWithScheduleCallback(byte startPage, byte endPage, ScheduleCallback callback)
            throws CardNoResponseException {
        throw new CardNoResponseException("no card");
    }
}
