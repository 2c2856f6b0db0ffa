package com.jallatro.basicservices.module.door.model;

/**
 * A door of the community (table door): id, kind (doorType), building, name, group (flag), text,
 * the door's own id, the Wi-Fi name and device id of Wi-Fi and Bluetooth doors, and the device
 * type.
 */
public class DoorInfo {
    public int doorId;
    public int doorType;
    public int buildId;
    public String buildName;
    public String communityId;
    public String name;
    public int flag;
    public String description;
    public String doorIdStr;
    public String ssid;
    public String deviceid;
    public String deviceType;
}
