/*
 * Single-method callback for pause events, with no arguments.
 */
package com.framework.download.listener;

public interface OnPauseListener {
    void onPause();
}
