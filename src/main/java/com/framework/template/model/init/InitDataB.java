/*
 * Serializable selection entry whose id and value are the basic fields, with user type, count,
 * type and work state carried as extras.
 */
package com.framework.template.model.init;

import com.framework.template.model.value.AttrValueC;

import java.io.Serializable;

public class InitDataB implements InitData, Serializable {
    public String id;
    public String value;

    public String userType;
    public boolean isDefault;
    //选择基础只需要id和value，其他为扩展
    public int count;
    public String type;
    public int workState;


    public InitDataB() {
    }

    /**
     * Copies every field from the given AttrValueC and marks the entry as default; a null argument
     * leaves all fields at their Java defaults, so isDefault stays false.
     */
    public InitDataB(AttrValueC cValue) {
        if (cValue != null) {
            id = cValue.id;
            value = cValue.value;
            userType = cValue.userType;
            isDefault = true;
            count = cValue.count;
            type = cValue.type;
            workState = cValue.workState;
        }

    }
}
