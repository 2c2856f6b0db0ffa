/*
 * Maps the car search action id to its endpoint path; build sets a URL only when asked for SEARCH,
 * and leaves any other id untouched.
 */
package com.jallatro.basicservices.module.car.action;

import com.framework.lib.net.RequestSetting;

public class SearchCarSetting extends RequestSetting {

    public SearchCarSetting(int actionId, Object tag) {
        super(actionId, tag);
    }

    public static final int SEARCH = id();

    @Override
    public void build(int actionId, Object tag) {
        if (actionId == SEARCH) {
            url("car-parking-api/rest-api/v1/parkingAdminServiceController/getCarInfos.json");
        }
    }
}
