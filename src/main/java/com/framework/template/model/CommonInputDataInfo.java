/*
 * Plain holder for one submitted field value, keyed by attribute instance and code; toString
 * prints only those three fields and leaves out dataType and widgetType.
 */
package com.framework.template.model;

public class CommonInputDataInfo {
    public String attrInstId;
    public String attrCode;
    public String attrValue;
    public int dataType;
    public String widgetType;

    @Override
    public String toString() {
        return "attrInstId:" + attrInstId + " attrCode:" + attrCode + " attrValue:" + attrValue;
    }
}
