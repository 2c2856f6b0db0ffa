/*
 * Plain holder for one monitoring device, filled field by field from a resultList entry and
 * displayed by the list screen.
 */
package com.jallatro.basicservices.module.monitor.model;

public class MonitorDeviceInfo {
    public String monitorId;
    public String equipmentAreaName;
    public String equipmentName;
    public String equipmentCode;
    public String equipmentModel;
    public String equipmentModelName;
    public String equipmentUrl;
    public String monitorObj;
    public String monitorObjName;
    public String organName;
    public String communityId;
    public String organId;
    /**
     * Numeric, so it is 0 when the response has no crtTime.
     */
    public long crtTime;
    public String userId;
}
