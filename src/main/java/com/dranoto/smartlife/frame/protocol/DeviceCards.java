/*
 * A device id with its list of card ids, read from "dev_id" and "card_ids".
 */
package com.dranoto.smartlife.frame.protocol;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class DeviceCards {
    @SerializedName(value = "dev_id")
    public int deviceId;
    @SerializedName(value = "card_ids")
    public List<Integer> cardIds;
}
