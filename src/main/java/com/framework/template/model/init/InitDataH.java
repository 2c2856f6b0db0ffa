/*
 * Initialization data carrying two lists, one of parts items and one of service items.
 */
package com.framework.template.model.init;

import com.framework.template.model.other.PartsItem;
import com.framework.template.model.other.ServiceItem;

import java.util.ArrayList;

public class InitDataH implements InitData {
    public ArrayList<PartsItem> partsItems;
    public ArrayList<ServiceItem> serviceItems;
}
