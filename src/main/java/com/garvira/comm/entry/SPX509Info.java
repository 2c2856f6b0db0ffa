package com.garvira.comm.entry;

import java.io.Serializable;

/**
 * A certificate as the core library reads it from a TF card. Times are epoch milliseconds.
 */
public class SPX509Info implements Serializable {
    private static final long serialVersionUID = 1L;

    public String key_serial = "";
    public String pem = "";
    public int version = 0;
    public long notBefore = 0;
    public long notAfter = 0;
    public String subject = "";
    public String subject_cn = "";
    public String issuer = "";
    public String sn = "";
    public String signature = "";
}
