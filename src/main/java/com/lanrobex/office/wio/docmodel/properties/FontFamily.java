/*
 * Family codes 0 to 5 used as FontProperties.Family values; constants only, with a private
 * constructor.
 */
package com.lanrobex.office.wio.docmodel.properties;

public class FontFamily {
    public static final int NOT_SPECIFIED = 0;
    public static final int ROMAN = 1;
    public static final int SWISS = 2;
    public static final int MODERN = 3;
    public static final int SCRIPT = 4;
    public static final int DECORATIVE = 5;

    private FontFamily() {
    }
}
