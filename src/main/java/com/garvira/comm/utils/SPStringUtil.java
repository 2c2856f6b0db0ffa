package com.garvira.comm.utils;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Properties;

/**
 * String helpers: null-safe text, lenient number parsing, MD5 and ticket bytes.
 */
public class SPStringUtil {

    /** "" for null, otherwise the text itself. */
    public static String opt(String s) {
        return s == null ? "" : s;
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** 0 for text that is not a whole number. */
    public static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception ex) {
            return 0;
        }
    }

    public static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception ex) {
            return 0;
        }
    }

    public static int propOptInt(Properties prop, String key, int def) {
        try {
            return Integer.parseInt(String.valueOf(prop.get(key)).trim());
        } catch (Exception ex) {
            return def;
        }
    }

    /** Lowercase hex MD5 of the UTF-8 bytes; null for null. */
    public static String md5(String s) {
        if (s == null) return null;
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x & 0xFF));
            return b.toString();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * The ticket's hex text as bytes, in a buffer of SPUserInfo.TICKET_LEN (32) bytes at least;
     * text that is not hex gives zeros.
     */
    public static byte[] ticketToBytes(String ticket) {
        String t = opt(ticket);
        byte[] out = new byte[Math.max(32, t.length() / 2)];
        try {
            for (int i = 0; i + 1 < t.length(); i += 2) {
                out[i / 2] = (byte) Integer.parseInt(t.substring(i, i + 2), 16);
            }
        } catch (Exception ex) {
            return new byte[32];
        }
        return out;
    }

    /** Text with "\xHH" escapes (as certificate names print non-ASCII bytes) decoded as UTF-8. */
    public static String decodeHexMixed(String s) {
        if (s == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] raw = s.getBytes("UTF-8");
            for (int i = 0; i < raw.length; i++) {
                if (raw[i] == '\\' && i + 3 < raw.length && (raw[i + 1] == 'x' || raw[i + 1] == 'X')) {
                    try {
                        out.write(Integer.parseInt(new String(raw, i + 2, 2, "UTF-8"), 16));
                        i += 3;
                        continue;
                    } catch (NumberFormatException ignored) {
                    }
                }
                out.write(raw[i]);
            }
            return out.toString("UTF-8");
        } catch (Exception ex) {
            return s;
        }
    }
}
