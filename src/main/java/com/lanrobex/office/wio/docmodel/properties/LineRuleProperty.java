/*
 * Three rule codes as constants: Auto 0, AtLeast 1, Exactly 2.
 */
package com.lanrobex.office.wio.docmodel.properties;

public class LineRuleProperty {
    public static final int AtLeast=0x01;
    public static final int Auto=0x00;
    public static final int Exactly=0x02;
}
