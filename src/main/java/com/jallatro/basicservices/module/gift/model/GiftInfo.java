package com.jallatro.basicservices.module.gift.model;

/**
 * A prize won in a lottery, found by its QR code: the win record, community, lottery, prize,
 * state, time won and remark.
 */
public class GiftInfo {
    public int winrecordId;
    public String communityName;
    public String lotteryTitle;
    public String prizeName;
    public int status;
    public String winTime;
    public String remark;
}
