/*
 * Clears WebView cache, form data and history, and removes all cookies.
 */
package com.branoro.utils;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebView;

public class ModuleWebCacheUtil {

    /**
     * 清除缓存
     */
    public static void clearCache(Context context) {
        try {
            // A throwaway WebView exists only to reach the shared cache and is destroyed right
            // after.
            WebView mWebView = new WebView(context);
            mWebView.clearCache(true);
            mWebView.clearFormData();
            mWebView.clearHistory();
            mWebView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // A separate try block, so a WebView failure does not skip clearing the cookies.
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // With null callbacks, removal finishes without notifying anyone.
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookies(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
