/*
 * One charge item parsed from a JSON object. isDefault and nodeType are never read from JSON, so
 * callers must set them after construction if they need them.
 */
package com.framework.template.model.other;

import org.json.JSONObject;

/**
 * 收费项目
 */
public class ServiceItem {
    public String seqid;
    public String servicePayId;
    public String parentId;
    public String serviceName;
    public long price;//单位分
    public String icon;//图标（广告首页有）
    public String acctItemTypeId;//会计编码
    public String feeItemTypeId;//费用编码
    /**
     * Unlike type in MaterielItemV2, this is read as a string, so comparisons against it must use
     * string values.
     */
    public String type;//维修费配1

    public boolean isDefault;//是否为固定收费项目，增加费用时判断1、维修费， 2、上门费， 3、误工费
    public int nodeType;//0是节点，1是下级列表

    /**
     * A null servicesJson leaves everything at its default. Otherwise, missing string keys become
     * empty strings and a missing price becomes 0.
     */
    public ServiceItem(JSONObject servicesJson) {
        if (servicesJson != null) {
            seqid = servicesJson.optString("seqid");
            servicePayId = servicesJson.optString("servicePayId");
            parentId = servicesJson.optString("parentId");
            serviceName = servicesJson.optString("serviceName");
            price = servicesJson.optLong("price");
            icon = servicesJson.optString("icon");
            acctItemTypeId = servicesJson.optString("acctItemTypeId");
            feeItemTypeId = servicesJson.optString("feeItemTypeId");
            type = servicesJson.optString("type");
        }
    }

    public ServiceItem() {
    }
}
