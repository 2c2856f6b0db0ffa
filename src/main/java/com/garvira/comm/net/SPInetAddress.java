package com.garvira.comm.net;

import java.io.Serializable;

/**
 * An address with a TCP port range port1..port2.
 */
public class SPInetAddress implements Serializable {
    private static final long serialVersionUID = 1L;

    public String ip = "";
    public int port1 = 0;
    public int port2 = 0;

    /**
     * Widens this range by from..to when the two overlap or touch, and returns true; a separate
     * range leaves this one unchanged and returns false.
     */
    public boolean mergePort(int from, int to) {
        if (to + 1 < port1 || from > port2 + 1) {
            return false;
        }
        port1 = Math.min(port1, from);
        port2 = Math.max(port2, to);
        return true;
    }

    @Override
    public String toString() {
        return ip + ":" + port1 + "-" + port2;
    }
}
