/*
 * Serializable result holder for an update check, pairing a latest-version flag with a VersionInfo
 * payload through plain getters and setters.
 */
package com.branoro.map.sdk.rest.result;

import com.branoro.map.sdk.model.VersionInfo;

import java.io.Serializable;

public class CheckUpdate implements Serializable {

    private boolean isLatest;
    private VersionInfo latestVersion;

    /**
     * The getter puts an is prefix before the field name, giving isIsLatest, so renaming it
     * changes the bean property name.
     */
    public boolean isIsLatest() {
        return isLatest;
    }

    public void setIsLatest(boolean isLatest) {
        this.isLatest = isLatest;
    }

    public VersionInfo getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(VersionInfo latestVersion) {
        this.latestVersion = latestVersion;
    }
}
