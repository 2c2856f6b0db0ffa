package com.branoro.common.sdk.util;

import android.content.Context;

import com.branoro.common.sdk.log.MLog;

import java.io.InputStream;
import java.util.Properties;

/** Settings read from a properties file among the raw resources. */
public class PropertiesUtil {

    private final Properties properties = new Properties();

    private PropertiesUtil() {
    }

    public static PropertiesUtil readProperties(Context context, int rawId) {
        PropertiesUtil util = new PropertiesUtil();
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            util.properties.load(in);
        } catch (Exception e) {
            MLog.e(e);
        }
        return util;
    }

    public int getInteger(String key, int defValue) {
        String value = properties.getProperty(key);
        if (value == null) {
            return defValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
