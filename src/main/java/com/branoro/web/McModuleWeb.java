/*
 * Exposes a WebView and runs JavaScript in it, passing results to a ValueCallback.
 */
package com.branoro.web;

import android.webkit.ValueCallback;
import android.webkit.WebView;

public interface McModuleWeb {

    WebView getWebView();

    void evaluateJavascript(String js, ValueCallback<String> resultCallback);
}
