/*
 * Lists lock descriptions under the JSON key "lock_info", the same shape as LockInfoPayload, so
 * Gson can parse either one's JSON into the other.
 */
package com.dranoto.smartlife.frame.body;

import com.google.gson.annotations.SerializedName;
import com.dranoto.smartlife.frame.protocol.AbstractRecord;
import com.dranoto.smartlife.frame.protocol.LockInfo;

import java.util.List;

public class LockInfoReply extends AbstractRecord {
    public LockInfoReply() {
    }

    @SerializedName(value = "lock_info")
    public List<LockInfo> lockInfo;
}
