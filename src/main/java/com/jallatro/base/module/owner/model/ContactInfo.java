package com.jallatro.base.module.owner.model;

import java.io.Serializable;

/**
 * A staff member of the directory (get-maill-list.json): id, name, organisation and phone, the
 * letter the list groups them under, and, when chosen as a handler, their pending order count and
 * whether they are resting.
 */
public class ContactInfo implements Serializable {
    public String contactID;
    public String name;
    public String organId;
    public String organName;
    public String phoneNumber;
    public char firstAlpha;
    public boolean hasSelected;
    public int count;
    public boolean isRest;
}
