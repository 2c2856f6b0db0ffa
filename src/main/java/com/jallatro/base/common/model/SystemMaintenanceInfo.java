package com.jallatro.base.common.model;

/**
 * The system-maintenance notice (querySysTip): the text, whether to show it ("1"), and the
 * system and version it is for.
 */
public class SystemMaintenanceInfo {
    public String tip;
    public String isShow;
    public String sysId;
    public String sysVersion;
}
