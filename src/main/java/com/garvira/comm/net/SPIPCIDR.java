package com.garvira.comm.net;

import java.io.Serializable;

/**
 * A network address/prefix, the address as an unsigned 32-bit value.
 */
public class SPIPCIDR implements Serializable {
    private static final long serialVersionUID = 1L;

    public long address;
    public int prefix;

    public SPIPCIDR(long address, int prefix) {
        this.address = address;
        this.prefix = prefix;
    }

    @Override
    public String toString() {
        return com.garvira.comm.utils.SPIPUtil.longToIP(address) + "/" + prefix;
    }
}
