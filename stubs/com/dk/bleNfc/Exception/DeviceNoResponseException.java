/*
 * Stand-in for the DK BLE-to-NFC reader SDK (com.dk.bleNfc; no registry serves it): the reader did not answer a command.
 */
package com.dk.bleNfc.Exception;

public class DeviceNoResponseException extends Exception {
    public DeviceNoResponseException(String message) {
        super(message);
    }
}
