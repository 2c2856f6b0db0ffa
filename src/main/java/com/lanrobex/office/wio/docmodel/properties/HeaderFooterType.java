package com.lanrobex.office.wio.docmodel.properties;

/**
 * 页眉、页脚对象类型。
 */
public class HeaderFooterType {
    /**
     * 默认页眉、页脚。
     */
    public static final int DEFAULT = 0;

    /**
     * 偶数页的页眉、页脚。
     */
    public static final int EVEN = 1;

    /**
     * 首页的页眉、页脚。
     */
    public static final int FIRST = 2;
}
