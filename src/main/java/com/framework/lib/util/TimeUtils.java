package com.framework.lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Time text from one pattern to another.
 */
public final class TimeUtils {

    private TimeUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * The time read with fromPattern, written with toPattern; the text unchanged when it does not
     * parse.
     */
    public static String getFormatTimeStr(String time, String fromPattern, String toPattern) {
        if (time == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(toPattern, Locale.getDefault())
                    .format(new SimpleDateFormat(fromPattern, Locale.getDefault()).parse(time));
        } catch (ParseException e) {
            return time;
        }
    }
}
