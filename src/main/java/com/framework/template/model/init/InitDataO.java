/*
 * Initialization data carrying only a list of parts items.
 */
package com.framework.template.model.init;

import com.framework.template.model.other.PartsItem;

import java.util.ArrayList;

public class InitDataO implements InitData {
    public ArrayList<PartsItem> partsItems;
}
