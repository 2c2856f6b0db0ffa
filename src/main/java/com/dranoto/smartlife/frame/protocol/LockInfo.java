/*
 * Describes one lock by id, device identity, firmware, MAC, vendor, key and expiry, using
 * snake_case JSON keys.
 */
package com.dranoto.smartlife.frame.protocol;

import com.google.gson.annotations.SerializedName;

public final class LockInfo {
    @SerializedName(value = "lock_id")
    public String lockId;
    /**
     * deviceType defaults to 1 and type to 0 when the JSON omits them; the other boxed fields stay
     * null.
     */
    @SerializedName(value = "dev_type")
    public Integer deviceType = 1;
    @SerializedName(value = "dev_id")
    public Integer deviceId;
    @SerializedName(value = "fw_version")
    public Integer firmwareVersion;
    @SerializedName(value = "desc")
    public String desc;
    @SerializedName(value = "mac")
    public String mac;
    @SerializedName(value = "type")
    public Integer type = 0;
    @SerializedName(value = "vendor")
    public String vendor;
    @SerializedName(value = "key")
    public String key;
    @SerializedName(value = "expire")
    public Long expire;
}
