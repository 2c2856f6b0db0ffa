/*
 * Receives the stages of opening a door: progress text, a notice before opening, and the final
 * message with a status code.
 */
package com.raltero.open.door.interfaces;

import com.raltero.open.door.beans.DoorInfo;

public interface OpenResultListener {
    void updateProgress(DoorInfo accessInfo, String message);

    void beforeOpen(DoorInfo accessInfo, String message);

    void afterOpenResult(DoorInfo accessInfo, String message, int statusCode);
}
