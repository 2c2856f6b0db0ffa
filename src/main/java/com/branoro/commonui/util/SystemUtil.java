package com.branoro.commonui.util;

import java.net.HttpURLConnection;
import java.net.URL;

/** Soft input helpers come from the common SDK's SystemUtil. */
public class SystemUtil extends com.branoro.common.sdk.util.SystemUtil {

    /** The server the time is read from (its Date header). */
    static String timeServer = "https://time.example/";

    protected SystemUtil() {
    }

    /**
     * The current time in milliseconds as a web server's Date header gives it, so a wrong device
     * clock does not matter; the device's clock when the server can't be reached.
     */
    public static long getWebsiteDatetime() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(timeServer).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.connect();
            long date = connection.getDate();
            if (date > 0) {
                return date;
            }
        } catch (Exception ignored) {
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return System.currentTimeMillis();
    }

    /** True when the text is made of digits only (and is not empty). */
    public static boolean isNumeric(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
