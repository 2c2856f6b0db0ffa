/*
 * Single-method callback for start or resume events, with no arguments.
 */
package com.framework.download.listener;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
