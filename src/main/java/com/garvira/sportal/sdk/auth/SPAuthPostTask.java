/*
 * A Runnable link in a chain of tasks: run calls execute, and only when it returns true and next
 * is set does it post next to the main thread with a delay of 1.
 */
package com.garvira.sportal.sdk.auth;

import com.garvira.comm.utils.SPIntentUtil;

public abstract class SPAuthPostTask implements Runnable {

    public SPAuthPostTask next = null;

    @Override
    public void run() {
        boolean ok = execute();
        if (ok && next != null) {
            SPIntentUtil.runOnMainThread(next, 1);
        }
    }

    protected abstract boolean execute();
}
