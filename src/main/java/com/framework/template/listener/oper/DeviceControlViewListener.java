/*
 * Adds to the base view contract a flag asking whether equipment tips must be checked, and the
 * callback that delivers the result of that check.
 */
package com.framework.template.listener.oper;

import com.framework.template.model.value.AttrValue;

/**
 * 设施列表专用监听
 */
public interface DeviceControlViewListener extends BaseActOperViewListener {

    boolean shouldCheckEquipmentTips();
    void checkEquipmentTipsCallBack(int requestCode,AttrValue data);
}
