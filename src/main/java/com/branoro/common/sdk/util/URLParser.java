package com.branoro.common.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sets query parameters on a URL: the URL is split at its first '?', its parameters kept in their
 * order, and a parameter set again replaces the old value in place.
 */
public class URLParser {

    private final String base;
    private final String fragment;
    private final Map<String, String> params = new LinkedHashMap<>();

    public URLParser(String url) throws MalformedURLException {
        String rest = url == null ? "" : url;
        int q = rest.indexOf('?');
        if (q < 0) {
            int h = rest.indexOf('#');
            base = h < 0 ? rest : rest.substring(0, h);
            fragment = h < 0 ? "" : rest.substring(h);
            return;
        }
        base = rest.substring(0, q);
        String query = rest.substring(q + 1);
        int hash = query.indexOf('#');
        if (hash >= 0) {
            fragment = query.substring(hash);
            query = query.substring(0, hash);
        } else {
            fragment = "";
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                params.put(pair, "");
            } else {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
    }

    /** Sets a parameter, URL-encoding the value (UTF-8). */
    public void updateParams(String key, String value) {
        try {
            params.put(key, value == null ? "" : URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            params.put(key, value);
        }
    }

    /** Sets a parameter with its value as given. */
    public void updateParamsWithOutEncode(String key, String value) {
        params.put(key, value == null ? "" : value);
    }

    /** The URL with its parameters; values are written as they are held, not encoded again. */
    public String toStringWithOutEncode() {
        if (params.isEmpty()) {
            return base + fragment;
        }
        StringBuilder builder = new StringBuilder(base).append('?');
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!first) {
                builder.append('&');
            }
            first = false;
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.append(fragment).toString();
    }
}
