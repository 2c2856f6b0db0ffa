/*
 * Community area option holding the area id, its name and a default flag.
 */
package com.framework.template.model.init;

/**
 * 小区选择
 */

public class InitDataE implements InitData {
    public String areaId;
    public String areaName;
    public boolean isDefault;
}
