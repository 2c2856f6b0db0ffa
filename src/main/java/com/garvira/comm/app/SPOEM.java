package com.garvira.comm.app;

/**
 * Customer (OEM) variants, told apart by the OEM name set at login.
 */
public class SPOEM {
    public static final String OEM_BANKCOMM = "bankcomm";
    public static final String OEM_MPOLICY_ZJ = "mpolicyzj";
    public static final String OEM_PROC_GUANGXI = "procguangxi";

    public static String oemName() {
        return SPApplication.oemName();
    }

    public static boolean isOEM_Bankcomm() {
        return OEM_BANKCOMM.equalsIgnoreCase(oemName());
    }

    public static boolean isOEM_MPolicyZJ() {
        return OEM_MPOLICY_ZJ.equalsIgnoreCase(oemName());
    }

    public static boolean isOEM_ProcGuangxi() {
        return OEM_PROC_GUANGXI.equalsIgnoreCase(oemName());
    }

    /** The bank's gateway resolves through its own DNS: its address is looked up once and kept. */
    public static boolean isHostResolveOnce() {
        return isOEM_Bankcomm();
    }
}
