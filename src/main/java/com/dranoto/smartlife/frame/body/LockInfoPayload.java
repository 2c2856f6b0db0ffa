/*
 * Lists lock descriptions under the JSON key "lock_info"; it has the same shape as LockInfoReply
 * but cannot be used as RequestEnvelope data.
 */
package com.dranoto.smartlife.frame.body;

import com.google.gson.annotations.SerializedName;
import com.dranoto.smartlife.frame.protocol.AbstractRecord;
import com.dranoto.smartlife.frame.protocol.LockInfo;

import java.util.List;

public class LockInfoPayload extends AbstractRecord {
    public LockInfoPayload() {
    }

    @SerializedName(value = "lock_info")
    public List<LockInfo> lockInfo;
}
