package com.garvira.comm.utils;

import java.net.URL;

/**
 * URL parsing.
 */
public class SPUriUtil {

    /** The URL when text is a full URL ("scheme://..."), otherwise null. */
    public static URL parseURL(String text) {
        if (text == null || !text.contains("://")) return null;
        try {
            return new URL(text.trim());
        } catch (Exception ex) {
            return null;
        }
    }
}
