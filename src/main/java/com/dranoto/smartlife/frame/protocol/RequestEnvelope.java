/*
 * The outer request holds an id, client info, a signature and a data body; MessageCodec.encode
 * fills sign and then serializes all four fields.
 */
package com.dranoto.smartlife.frame.protocol;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class RequestEnvelope implements Serializable {
    @SerializedName("id")
    public String id;

    @SerializedName("client")
    public ClientInfo client;

    @SerializedName("sign")
    public String sign;

    @SerializedName("data")
    public AbstractPayload data;
}
