/*
 * Serializable set of owner search criteria. Every field is a string, including the ids for
 * community, building, unit and house.
 */
package com.jallatro.basicservices.module.user.model;

import java.io.Serializable;

public class OwnerQueryParams implements Serializable {
    public String phone; //手机号
    public String name; //姓名
    public String unitId; //单元号
    public String buildId; //楼号
    public String communityId;
    public String houseId;//房间号

}
