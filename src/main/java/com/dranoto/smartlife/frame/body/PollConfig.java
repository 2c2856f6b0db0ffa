/*
 * Request payload that combines a poll interval, a list of sids and entries of app package and
 * version; the int interval is 0 when the JSON omits it.
 */
package com.dranoto.smartlife.frame.body;

import com.google.gson.annotations.SerializedName;
import com.dranoto.smartlife.frame.protocol.AbstractPayload;
import com.dranoto.smartlife.frame.protocol.AppVersion;

import java.util.List;

public final class PollConfig extends AbstractPayload {
    @SerializedName("poll_interval")
    public int pollInterval;
    @SerializedName("sids")
    public List<String> sids;
    @SerializedName("apps")
    public List<AppVersion> apps;
}
