package com.garvira.comm.net;

import java.io.Serializable;

/**
 * An IPv4 range start..end, both inclusive, as unsigned 32-bit values.
 */
public class SPIPRange implements Serializable {
    private static final long serialVersionUID = 1L;

    public long start;
    public long end;

    public SPIPRange(long start, long end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public String toString() {
        return com.garvira.comm.utils.SPIPUtil.longToIP(start) + "-" + com.garvira.comm.utils.SPIPUtil.longToIP(end);
    }
}
