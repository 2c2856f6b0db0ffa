/*
 * Pause and resume hooks tied to a host lifecycle.
 */
package com.raltero.open.door.interfaces;

public interface LifecycleListener {

    void onPause();

    void onResume();
}
