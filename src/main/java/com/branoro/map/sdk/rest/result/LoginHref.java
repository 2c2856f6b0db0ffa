package com.branoro.map.sdk.rest.result;

/**
 * A link shown on the login page (app/getLoginHref): its name, icon, target, order and slot
 * (0 center, 1 left, 2 right).
 */
public class LoginHref {

    private String hrefName;
    private String hrefContent;
    private String icon;
    private int seq;
    private int position;

    public String getHrefName() {
        return hrefName;
    }

    public String getHrefContent() {
        return hrefContent;
    }

    public String getIcon() {
        return icon;
    }

    public int getSeq() {
        return seq;
    }

    public int getPosition() {
        return position;
    }
}
