package com.garvira.comm.net;

import java.io.Serializable;

/**
 * A route as text: network and dotted netmask.
 */
public class SPIPRouteItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String network;
    public String mask;

    public SPIPRouteItem(String network, String mask) {
        this.network = network;
        this.mask = mask;
    }
}
