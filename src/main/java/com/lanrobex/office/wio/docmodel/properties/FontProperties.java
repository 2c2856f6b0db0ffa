/*
 * Key constants for font properties, all offsets from the base 1700, so Name is 1700 and Pitch is
 * 1707; values go into the inherited sparse array, and the static block passes the class to
 * PropertyNames on load.
 */
package com.lanrobex.office.wio.docmodel.properties;

/**
 * 表示字体的属性集合
 */
public class FontProperties extends HashMapElementProperties {

    private static final long serialVersionUID = 1L;
    /**
     * Base kept apart from 700 in FieldProperties and 1600 in HeaderFooterProperties.
     */
    private static final int FP = 1700;

    /**
     * 字体名称属性
     */
    public static final int Name = FP;

    /**
     * 是否为true type字体
     */
    public static final int IsTrueType = FP + 1;

    /**
     * 字风格属性{@link FontFamily}
     */
    public static final int Family = FP + 2;

    /**
     * 字体的字符集属性{@link FontCharset}
     */
    public static final int Charset=FP+3;

    /**
     * Panose 属性
     */
    public static final int Panose=FP+4;

    /**
     * Font Signature属性
     */
    public static final int FontSignature = FP + 5;
    public static final int AlternativeName = FP + 6;
    public static final int Pitch = FP+7;

    static {
        PropertyNames.addFromClass(FontProperties.class);
    }

}
