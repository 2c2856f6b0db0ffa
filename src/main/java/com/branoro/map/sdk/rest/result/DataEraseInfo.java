package com.branoro.map.sdk.rest.result;

/**
 * A remote data-erase task waiting for this device (dataErase/waitingExecute).
 */
public class DataEraseInfo {

    private int id;

    public int getId() {
        return id;
    }
}
