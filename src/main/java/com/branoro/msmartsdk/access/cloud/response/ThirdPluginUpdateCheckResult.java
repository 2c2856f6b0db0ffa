/*
 * Lists third-party plugin updates, each with identifier, widget name, version code, url, package
 * size, description and two flag strings (configPurge, imposed).
 */
package com.branoro.msmartsdk.access.cloud.response;

import java.io.Serializable;
import java.util.List;

public class ThirdPluginUpdateCheckResult implements Serializable
{
    public class ThirdPluginUpdateCheckItemResult implements Serializable
    {
        public String configPurge;
        public String desc;
        public String imposed;
        public String identifier;
        public String packageSize;
        public String url;
        public String versionCode;
        public String widgetName;
    }

    /**
     * Items are instances of a non-static inner class, so filling them by reflection needs an
     * outer ThirdPluginUpdateCheckResult.
     */
    public List<ThirdPluginUpdateCheckItemResult> list;
}
