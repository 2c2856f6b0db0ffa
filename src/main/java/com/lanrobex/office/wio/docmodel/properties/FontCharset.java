/*
 * Integer codes for a font's character set, the values used under FontProperties.Charset; the
 * class holds only constants and cannot be instantiated.
 */
package com.lanrobex.office.wio.docmodel.properties;

/**
 * 字体的字符集
 */
public class FontCharset {
    /**
     * 默认字符集
     */
    public static final int DEFAULT = 0x01;

    /**
     * 符号字符集
     */
    public static final int SYMBOL = 0x02;

    public static final int MACINTOSH = 0x4D;

    /**
     * Written in decimal; 128 and 129 equal 0x80 and 0x81, so the codes run upward from JIS to
     * JOHAB at 0x82.
     */
    public static final int JIS = 128;

    public static final int HANGUL = 129;

    public static final int JOHAB = 0x82;

    public static final int GB_2312 = 0x86;

    public static final int CHINEESE_BIG_5 = 0x88;

    public static final int GREEK = 0xA1;

    public static final int TURKISH = 0xA2;

    public static final int VIETNAMESE = 0xA3;

    public static final int HEBREW = 0xB1;

    public static final int ARABIC = 0xB2;

    public static final int BALTIC = 0xBA;

    public static final int RUSSIAN = 0xCC;

    public static final int THAI = 0xDE;

    public static final int EASTERN_EUROPIAN = 0xEE;

    public static final int OEM = 0xFF;

    /**
     * ANSI is 0 and is distinct from DEFAULT, which is 1.
     */
    public static final int ANSI = 0x00;

    private FontCharset() {
        // Utility class
    }
}
