package com.branoro;

/**
 * How this app keeps the org directory. Version 1: the whole directory is synced into the local
 * database from the server's packs, and look-ups read the local copy; later versions ask the
 * server per department.
 */
public final class OrgSDK {

    private static final int ORG_VERSION = 1;

    private OrgSDK() {
    }

    public static int getOrgVersion() {
        return ORG_VERSION;
    }
}
