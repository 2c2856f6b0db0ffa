/*
 * Carries the app types and version codes from an update check; the item class is a non-static
 * inner class, so reflective filling has to supply an outer AppUpdateCheckResult instance.
 */
package com.branoro.msmartsdk.access.cloud.response;

import java.io.Serializable;
import java.util.List;

public class AppUpdateCheckResult implements Serializable
{
    public class AppUpdateCheckItemResult implements Serializable
    {
        public String appType;
        public String versionCode;
    }

    public List<AppUpdateCheckItemResult> list;

}
