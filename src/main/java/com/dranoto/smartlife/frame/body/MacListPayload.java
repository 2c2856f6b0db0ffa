/*
 * Request payload carrying a list of MAC address strings under the JSON key "macs".
 */
package com.dranoto.smartlife.frame.body;

import com.google.gson.annotations.SerializedName;
import com.dranoto.smartlife.frame.protocol.AbstractPayload;

import java.util.List;

public final class MacListPayload extends AbstractPayload {
    @SerializedName(value = "macs")
    public List<String> macs;
}
