/*
 * Holds an app's release details, such as version code and name, package size, download url and
 * upload time, all as plain strings whose field names are the keys a by-name filler such as
 * JsonParse matches.
 */
package com.branoro.msmartsdk.access.cloud.response;

import java.io.Serializable;

public class AppInfoGetResult implements Serializable
{
    public String appEnterprise;
    public String appModel;
    public String appType;
    public String configPurge;
    public String des;
    public String imposed;
    public String packageSize;
    public String uploadTime;
    public String url;
    public String versionCode;
    public String versionName;
}
