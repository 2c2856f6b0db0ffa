/*
 * Inspection spot detail holding its criteria, method ids and names, detail id and name, and a
 * message; statusNormal starts as true.
 */
package com.framework.template.model.init;

import org.json.JSONObject;

public class InitDataV implements InitData {
    public String inspectCriteria;// 巡检标准
    public String methodIds;// 巡检方法ids
    public String methodNames;// 巡检方法名称
    public String spotDetailId;// 巡检单明细 id
    public String spotDetailName;// 巡检单明细 名称
    public String message;
    public boolean statusNormal = true;

    public InitDataV() {
    }

    /**
     * Reads five string keys with optString, so a missing key yields an empty string instead of an
     * exception. message and statusNormal are not read and keep their defaults, and a null object
     * leaves every field at its default.
     */
    public InitDataV(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.inspectCriteria = jsonObject.optString("inspectCriteria");
            this.methodIds = jsonObject.optString("methodIds");
            this.methodNames = jsonObject.optString("methodNames");
            this.spotDetailId = jsonObject.optString("spotDetailId");
            this.spotDetailName = jsonObject.optString("spotDetailName");
        }
    }
}
