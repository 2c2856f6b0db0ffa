/*
 * Plain menu entry: the label text plus a numeric type.
 */
package com.jallatro.base.view.popup.bottom;

public class BottomEntity {
    
    public int type;
    public String name;
}
