package com.jallatro.basicservices.module.door.model;

/**
 * A building in the door list's building picker.
 */
public class BuildInfo {
    public int buildId;
    public String buildName;
    public boolean isSelect;
}
