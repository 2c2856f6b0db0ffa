/*
 * Reply fields code, tips and result; the primitive ints read as 0 when the JSON omits them.
 */
package com.dranoto.smartlife.frame.protocol;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StatusResponse implements Serializable {
    public StatusResponse() {
    }

    @SerializedName("code")
    public int code;

    @SerializedName("tips")
    public String tips;

    @SerializedName("result")
    public int result;
}
