/*
 * Static helpers that reach the current IM user's extras through MIMClient on every call, to read
 * or write the cookie string and read the IDM token; communityId is a separate shared static
 * field.
 */
package com.branoro.rest;

import com.branoro.im.sdk.MIMClient;

public class Cookie {
    public static String communityId;
    public static String getCookie(){
        String cookies = MIMClient.getIMUserInfo().getUser().getExtras().getCookies();
        return cookies;
    }

    public static String getToken(){
        String token = MIMClient.getIMUserInfo().getUser().getExtras().getIdmToken().getToken();
        return token;
    }

    public static void setCookie(String cookies){
        MIMClient.getIMUserInfo().getUser().getExtras().setCookies(cookies);
    }
}
