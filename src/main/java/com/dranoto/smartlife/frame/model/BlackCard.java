package com.dranoto.smartlife.frame.model;

/**
 * A card the lock of device devId must refuse.
 */
public class BlackCard {
    public int devId;
    public int cardId;
    public int status;
}
