package com.garvira.sportal.entry;

import java.io.Serializable;

/** One gateway of a cluster and its load, for the core library to pick the least loaded. */
public class SPLoadItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String host = "";
    public int port = 443;
    public int load = 0;
}
