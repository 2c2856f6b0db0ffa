/*
 * Carries a sid and a receive flag; the one-argument constructor leaves isRec at its default of
 * false.
 */
package com.branoro.serviceno.event;

public class ServiceInSessionEvent {
    public int sid;// sid
    public boolean isRec;// is receive
    public ServiceInSessionEvent(int sid) {
        this.sid = sid;
    }

    public ServiceInSessionEvent(int sid, boolean isRec) {
        this.sid = sid;
        this.isRec = isRec;
    }
}
