/*
 * Stand-in for the DK BLE-to-NFC reader SDK (com.dk.bleNfc; no registry serves it): the card on the reader did not answer.
 */
package com.dk.bleNfc.Exception;

public class CardNoResponseException extends Exception {
    public CardNoResponseException(String message) {
        super(message);
    }
}
