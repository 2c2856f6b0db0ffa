/*
 * Request body carrying a list of access records, which Gson writes under the "access_info" key.
 */
package com.dranoto.smartlife.frame.body;

import com.google.gson.annotations.SerializedName;
import com.dranoto.smartlife.frame.protocol.AbstractPayload;
import com.dranoto.smartlife.frame.protocol.AccessRecord;

import java.util.List;

public final class AccessInfoPayload extends AbstractPayload {
    @SerializedName(value = "access_info")
    public List<AccessRecord> accessInfo;
}
