/*
 * Location option holding its community, parent position, object id and type codes;
 * subPositionType 1, 2 and 3 mean building, unit and floor.
 */
package com.framework.template.model.init;

/**
 * 位置
 */

public class InitDataF implements InitData {
    public String positionId;
    public String positionName;
    public String communityID;
    public int positionType;
    //1. 楼栋 2. 单元 3. 楼层
    public int subPositionType;
    public int nodeType;

    public String upPositionID;
    public String objectID;
    public String description;

    public boolean isDefault;

}
