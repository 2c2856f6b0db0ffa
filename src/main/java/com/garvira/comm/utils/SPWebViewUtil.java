package com.garvira.comm.utils;

import android.webkit.WebView;

/**
 * WebView settings.
 */
public class SPWebViewUtil {

    /**
     * Sends the process's HTTP and HTTPS traffic, WebViews included, through the proxy
     * host:port (the standard proxy properties).
     */
    public static void setProxy(WebView webview, String host, int port) {
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", String.valueOf(port));
    }
}
