/*
 * Maps each customer and house request id to its server path and request options. Each constant
 * gets its value from id() when the class loads, and build picks the path by comparing the given
 * request id against them; ids not listed here set no path. Customer queries and saving are sent
 * as JSON posts, and the lookups by house and by name and phone also pass a dataType class.
 */
package com.jallatro.basicservices.module.user.action;

import com.framework.lib.net.RequestSetting;
import com.jallatro.basicservices.module.user.model.HouseCustomerInfo;
import com.jallatro.basicservices.module.user.model.PhoneNameCustomerInfo;

public class CustomerManangerSetting extends RequestSetting {

    /**
     * 楼栋列表
     */
    public static final int BUILD_LIST = id();
    /**
     * 单元列表
     */
    public static final int UNIT_LIST = id();
    /**
     * 房间列表
     */
    public static final int ROOM_LIST = id();

    /**
     * Customer type list, requested with the same plain url call as the building, unit and room
     * lists.
     */
    public static final int USER_TYPE_LIST=id();
    /**
     * 房屋客户查询
     */
    public static final int OWNER_QUERY = id();
    /**
     * 保存客户信息
     */
    public static final int SAVE_CUSTOMER_INFO = id();

    /**
     * 通过房屋地址查询客户列表
     */
    public static final int HOUSE_QUERY_CUSTOMER=id();

    /**
     * Customer lookup by name and phone number, posted as JSON with PhoneNameCustomerInfo as its
     * data type.
     */
    public static final int PHONE_NAME_QUERY_CUSTOMER=id();

    public CustomerManangerSetting(int httpRequestId, Object requestParams) {
        super(httpRequestId, requestParams);
    }

    /**
     * Each branch sets the relative path; postJson and dataType are chained only where the request
     * needs a JSON body or a typed result.
     */
    @Override
    public void build(int httpRequestId, Object requestParams) {
        if (httpRequestId == BUILD_LIST) {
            url("order-admin-api/rest-api/v5/common/house/house/queryBuildList.json");
        } else if (httpRequestId == UNIT_LIST) {
            url("order-admin-api/rest-api/v5/common/house/house/queryUnitList.json");
        } else if (httpRequestId == ROOM_LIST) {
            url("order-admin-api/rest-api/v5/common/house/house/queryHouseList.json");
        } else if (httpRequestId == OWNER_QUERY) {
            url("order-admin-api/rest-api/v5/order/common/queryCustomerList.json").postJson();
        } else if (httpRequestId == SAVE_CUSTOMER_INFO) {
            url("order-admin-api/rest-api/v5/order/common/addCustInfo.json").postJson();
        }
        else if (httpRequestId == USER_TYPE_LIST) {
            url("order-admin-api/rest-api/v5/order/common/queryCustType.json");
        }
        else if (httpRequestId == HOUSE_QUERY_CUSTOMER) {
            url("order-admin-api/rest-api/v5/order/common/queryCustomerListByHouse.json").postJson().dataType(HouseCustomerInfo.class);
        }
        else if (httpRequestId == PHONE_NAME_QUERY_CUSTOMER) {
            url("order-admin-api/rest-api/v5/order/common/queryCustomerListByNameAndPhone.json").postJson().dataType(PhoneNameCustomerInfo.class);
        }

    }
}
