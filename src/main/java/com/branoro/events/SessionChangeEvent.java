/*
 * Carries an IMSession plus an onlyMain flag that the constructor does not set.
 */
package com.branoro.events;

import com.branoro.im.sdk.model.IMSession;

public class SessionChangeEvent {

    private IMSession session;
    /**
     * Defaults to false; senders must call setOnlyMain after construction to change it.
     */
    private boolean onlyMain;

    public SessionChangeEvent(IMSession session) {
        this.session = session;
    }

    public boolean isOnlyMain() {
        return onlyMain;
    }

    public void setOnlyMain(boolean onlyMain) {
        this.onlyMain = onlyMain;
    }

    public IMSession getSession() {
        return session;
    }

    public void setSession(IMSession session) {
        this.session = session;
    }
}
