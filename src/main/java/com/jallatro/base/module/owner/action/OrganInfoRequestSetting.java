/*
 * Declares request ids for building and unit/house lookups, giving each an endpoint and a response
 * model class.
 */
package com.jallatro.base.module.owner.action;

import com.framework.lib.net.RequestSetting;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.module.owner.model.BuildingInfo;
import com.jallatro.base.module.owner.model.UnitHouseInfo;

public class OrganInfoRequestSetting extends RequestSetting {

    public static final int BUILDING_LIST = id();

    public static final int UNIT_ROOM_LIST = id();

    public OrganInfoRequestSetting(int httpRequestId, Object requestParams) {
        super(httpRequestId, requestParams);
    }

    @Override
    public void build(int httpRequestId, Object requestParams) {
        if (httpRequestId == BUILDING_LIST) {
            // organId is read from UserInfoPreferences each time the request is built, so it
            // reflects the current job community. Responses are typed as BuildingInfo.
            url("order-admin-api/rest-api/v5/common/house/house/queryBuildList.json?organId=" + UserInfoPreferences.getInstance().getJobCommunityId()).dataType(BuildingInfo.class);
        } else if (httpRequestId == UNIT_ROOM_LIST) {
            // The URL ends at "buildId=" and nothing is appended here. Responses are typed as
            // UnitHouseInfo.
            url("order-admin-api/rest-api/v5/common/house/house/queryUnitHouseTree.json?buildId=").dataType(UnitHouseInfo.class);
        }
    }
}
