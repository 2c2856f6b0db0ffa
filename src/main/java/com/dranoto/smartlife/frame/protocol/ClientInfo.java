/*
 * Client identity and device description, carried as the "client" part of a RequestEnvelope and
 * mapped to JSON by Gson through the @SerializedName keys. Most fields are public, but apIp, idfa,
 * idfv and extra are private with no setters here, so only Gson deserialization or reflection can
 * fill them. toString formats the fields under the label TRequestClient and leaves out latitude,
 * longitude and apiLevel.
 */
package com.dranoto.smartlife.frame.protocol;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public final class ClientInfo {
    @SerializedName("caller")
    public String caller;
    @SerializedName("pid")
    public String pid;
    @SerializedName("oid")
    public String oid;
    @SerializedName("thirdparty_id")
    public String thirdpartyId;
    @SerializedName("session")
    public String session;
    @SerializedName("app_id")
    public String appId;
    @SerializedName("app_name")
    public String appName;
    @SerializedName("app_version")
    public String appVersion;
    /**
     * A boxed Long, so an unset ts is null and Gson's default serializer drops it instead of
     * sending 0.
     */
    @SerializedName("ts")
    public Long ts;
    @SerializedName("version")
    public String version;
    /**
     * A primitive with default 1, so it is always written to the JSON, unlike boxed fields left
     * null, which Gson omits.
     */
    @SerializedName("platform")
    public int platform = 1;
    @SerializedName("model")
    public String model;
    @SerializedName("resolution")
    public String resolution;
    @SerializedName("rom")
    public String rom;
    @SerializedName("imei")
    public String imei;
    @SerializedName("imsi")
    public String imsi;
    @SerializedName("sn")
    public String serialNumber;
    @SerializedName("mac")
    public String mac;
    @SerializedName("bt_mac")
    public String btMac;
    @SerializedName("ap_ip")
    private String apIp;
    @SerializedName("network")
    public Integer network;
    @SerializedName("idfa")
    private String idfa;
    @SerializedName("idfv")
    private String idfv;
    /**
     * Holds arbitrary JSON under "ex"; Gson writes the element as it is instead of mapping it to
     * fields.
     */
    @SerializedName("ex")
    private JsonElement extra;
    @SerializedName(value = "latitude")
    public Double latitude;
    @SerializedName(value = "longitude")
    public Double longitude;
    @SerializedName(value = "api")
    public Integer apiLevel;

    /**
     * Wraps most values in single quotes, so a null appears as 'null' and the numeric ts is shown
     * quoted.
     */
    @Override
    public final String toString() {
        return "TRequestClient{" +
                "caller='" + caller + '\'' +
                ", pid='" + pid + '\'' +
                ", oid='" + oid + '\'' +
                ", thirdpartyId='" + thirdpartyId + '\'' +
                ", session='" + session + '\'' +
                ", appId='" + appId + '\'' +
                ", appName='" + appName + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", ts='" + ts + '\'' +
                ", version='" + version + '\'' +
                ", platform=" + platform +
                ", model='" + model + '\'' +
                ", resolution='" + resolution + '\'' +
                ", rom='" + rom + '\'' +
                ", imei='" + imei + '\'' +
                ", imsi='" + imsi + '\'' +
                ", sn='" + serialNumber + '\'' +
                ", mac='" + mac + '\'' +
                ", btMac='" + btMac + '\'' +
                ", apIP='" + apIp + '\'' +
                ", network=" + network +
                ", idfa='" + idfa + '\'' +
                ", idfv='" + idfv + '\'' +
                ", ex=" + extra +
                '}';
    }
}
