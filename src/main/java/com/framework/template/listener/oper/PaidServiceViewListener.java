/*
 * Extends the base view contract with a second activity-result callback that delivers selected
 * material data to the paid-service view.
 */
package com.framework.template.listener.oper;

import com.framework.template.model.value.AttrValue;

/**
 * paidService有偿服务监听
 */
public interface PaidServiceViewListener extends BaseActOperViewListener {
    void callBackMaterielFromActResult(int requestCode, AttrValue selectInitData);
}
