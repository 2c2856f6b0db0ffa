/*
 * Holds lists of card ids, one per device, under the JSON key "black_cards"; as an AbstractRecord
 * it cannot serve as RequestEnvelope data.
 */
package com.dranoto.smartlife.frame.body;

import com.google.gson.annotations.SerializedName;
import com.dranoto.smartlife.frame.protocol.AbstractRecord;
import com.dranoto.smartlife.frame.protocol.DeviceCards;

import java.util.List;

public class BlackCardsPayload extends AbstractRecord {
    public BlackCardsPayload() {
    }

    @SerializedName(value = "black_cards")
    public List<DeviceCards> blackCards;
}
