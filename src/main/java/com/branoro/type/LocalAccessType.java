/*
 * Keys for local access settings, each paired with a fixed lowercase string that getValue returns.
 */
package com.branoro.type;

public enum LocalAccessType {

    VCARD_EMPLOYEE("vcard_employee"),
    SESSION_MY_PC("session_my_pc"),
    SHOW_GUIDE_PAGE("show_guide_page"),
    SHORT_PHONE("short_phone"),
    CONTACT_MY_PC("contact_my_pc"),
    ;

    LocalAccessType(String value){
        this.value = value;
    }

    String value;

    /**
     * Returns the constructor string, such as "short_phone" for SHORT_PHONE.
     */
    public String getValue(){
        return value;
    }



}
