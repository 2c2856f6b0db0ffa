/*
 * Pitch codes 0 to 2 held as constants; the class cannot be instantiated.
 */
package com.lanrobex.office.wio.docmodel.properties;

public class FontPitch {
    public static final int DEFAULT = 0;
    public static final int FIXED = 1;
    public static final int VARIABLE = 2;

    private FontPitch() {
        // Utility class
    }
}
