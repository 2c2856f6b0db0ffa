package com.branoro.im.sdk.model;

import java.io.Serializable;

/**
 * The body of a service-number push message.
 */
public class SessionServicePushInfo implements Serializable {
    public String sid;
    public String title;
    public String content;
    public String url;
    public String imageUrl;
}

