/*
 * Shared id and name pair for building, unit and room list entries, plus a phone and a selection
 * flag.
 */
package com.jallatro.basicservices.module.user.model;

import java.io.Serializable;

public class RoomInfo implements Serializable {
    public int id;
    public String name;
    public String custPhone;
    public boolean isChoosed;
}
