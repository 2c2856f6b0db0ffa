/*
 * Record of a poll interval plus integer flags; the public no-argument constructor lets Gson run
 * the initializers, so a flag the JSON omits stays 0.
 */
package com.dranoto.smartlife.frame.body;

import com.google.gson.annotations.SerializedName;
import com.dranoto.smartlife.frame.protocol.AbstractRecord;

public class PollSettings extends AbstractRecord {
    public PollSettings() {

    }

    /**
     * This field has no initializer, so it stays null when "poll_interval" is absent, and unboxing
     * it without a check would throw.
     */
    @SerializedName(value = "poll_interval")
    public Integer pollInterval;
    @SerializedName(value = "need_author")
    public Integer needAuthor = 0;
    @SerializedName(value = "black_cards")
    public Integer blackCards = 0;
    @SerializedName(value = "has_ad")
    public Integer hasAd = 0;
    @SerializedName(value = "show_lock_ad")
    public Integer showLockAd = 0;
    @SerializedName(value = "stat_enable")
    public Integer statEnable = 0;
    @SerializedName(value = "up_accesslog_enable")
    public Integer upAccesslogEnable = 0;
}
