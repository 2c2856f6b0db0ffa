/*
 * Record that pairs an oid with a session string under JSON keys of the same names.
 */
package com.dranoto.smartlife.frame.body;

import com.google.gson.annotations.SerializedName;
import com.dranoto.smartlife.frame.protocol.AbstractRecord;

public class SessionInfo extends AbstractRecord {
    public SessionInfo() {
    }

    @SerializedName("oid")
    public String oid;
    @SerializedName("session")
    public String session;
}
