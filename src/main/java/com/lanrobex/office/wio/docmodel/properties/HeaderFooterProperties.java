/*
 * Header and footer property keys, only Type at 1600, whose values are HeaderFooterType codes; the
 * class is passed to PropertyNames when it loads.
 */
package com.lanrobex.office.wio.docmodel.properties;

/**
 * 页眉、页脚对象属性。
 */
public class HeaderFooterProperties extends HashMapElementProperties {

    private static final long serialVersionUID = 1L;
    private static final int CP = 1600;

    /**
     * 页眉、页脚对象类型属性{@link HeaderFooterType}。
     */
    public static final int Type = CP;

    static {
        PropertyNames.addFromClass(HeaderFooterProperties.class);
    }

    public HeaderFooterProperties() {
    }
}
