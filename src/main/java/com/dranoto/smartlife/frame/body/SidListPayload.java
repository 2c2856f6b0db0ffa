/*
 * Request payload carrying a list of sid strings under the JSON key "sids".
 */
package com.dranoto.smartlife.frame.body;

import com.google.gson.annotations.SerializedName;
import com.dranoto.smartlife.frame.protocol.AbstractPayload;

import java.util.List;

public final class SidListPayload extends AbstractPayload {
    @SerializedName(value = "sids")
    public List<String> sids;
}
