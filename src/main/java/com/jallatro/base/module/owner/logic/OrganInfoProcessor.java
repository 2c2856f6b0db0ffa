package com.jallatro.base.module.owner.logic;

import com.framework.lib.net.RequestSetting;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseProcessor;
import com.jallatro.base.module.owner.action.OrganInfoRequestSetting;

/**
 * The community's buildings, and a building's units and houses. The answers are read into
 * BuildingInfo and UnitHouseInfo (the data types OrganInfoRequestSetting names) as they arrive.
 */
public class OrganInfoProcessor extends BaseProcessor {

    public static OrganInfoProcessor getInstance() {
        return getInstance(OrganInfoProcessor.class);
    }

    @Override
    protected Class<? extends RequestSetting> bindRequestSetting() {
        return OrganInfoRequestSetting.class;
    }

    @Override
    protected void processBusiness(IRequest request, IResponse response) {
    }
}
