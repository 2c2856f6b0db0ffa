/*
 * Same shape as SidListPayload; both are AbstractPayload subclasses with a single "sids" list.
 */
package com.dranoto.smartlife.frame.body;

import com.google.gson.annotations.SerializedName;
import com.dranoto.smartlife.frame.protocol.AbstractPayload;

import java.util.List;

public final class SidListReply extends AbstractPayload {
    @SerializedName(value = "sids")
    public List<String> sids;
}
