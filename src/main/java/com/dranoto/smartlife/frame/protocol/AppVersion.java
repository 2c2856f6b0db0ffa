/*
 * Package name, version name and version code, serialized under the short keys "p", "vs" and "vi".
 */
package com.dranoto.smartlife.frame.protocol;

import com.google.gson.annotations.SerializedName;

public final class AppVersion {
    @SerializedName("p")
    public String packageName;
    @SerializedName("vs")
    public String versionName;
    @SerializedName("vi")
    public int versionCode;
}
