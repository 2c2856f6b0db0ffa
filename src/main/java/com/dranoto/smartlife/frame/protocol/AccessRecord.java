/*
 * One access event made of tag, lock, time and result; type defaults to 0 and result to 1 unless
 * the JSON sets them.
 */
package com.dranoto.smartlife.frame.protocol;

import com.google.gson.annotations.SerializedName;

public final class AccessRecord {
    @SerializedName(value = "tag_id")
    public Integer tagId;
    @SerializedName(value = "lock_id")
    public String lockId;
    @SerializedName(value = "time")
    public long time;
    @SerializedName(value = "type")
    public Integer type = 0;
    @SerializedName(value = "result")
    public int result = 1;
}
