package com.branoro.schedule.rest.result;

/** A participant row of the participant list: picture (the uid), name and position. */
public class PersonResult {
    private String icon;
    private String name;
    private String positionName;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }
}
