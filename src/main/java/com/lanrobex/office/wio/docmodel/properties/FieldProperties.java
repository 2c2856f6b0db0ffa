/*
 * Keys 700 to 702 for field properties, plus field name strings; loading the class passes it to
 * PropertyNames.addFromClass, the table that HashMapElementProperties.toString queries through
 * propertyName for printable key names.
 */
package com.lanrobex.office.wio.docmodel.properties;

public class FieldProperties extends HashMapElementProperties {

    private static final long serialVersionUID = 1L;

    public static final int Formula = 700;

    public static final int Locked = 701;

    public static final int Dirty = 702;

    /*
     * 以下是各种域名字的定义
     */
    public static String HyperlinkFieldName = "HYPERLINK";
    public static String TOCFieldName = "TOC";
    public static String InlineShapeFieldName = "SHAPE  \\* MERGEFORMAT";
    public static String ImportPictureFieldName = "INCLUDEPICTURE";
    public static String EmbedObjectFieldName = "EMBED";


    static {
        PropertyNames.addFromClass(FieldProperties.class);
    }
}
