/*
 * A plain holder for one part record parsed from a JSON object. It is not Parcelable, so it is
 * built either from JSON or field by field after the no-arg constructor.
 */
package com.framework.template.model.other;

import org.json.JSONObject;

/**
 * 配件(维修费不查)
 */
public class PartsItem {
    public String ugRelId;//使用id
    public long price;
    public String sgRelId;
    public String goodsBrand;//配件品牌
    public String goodsCode;//经营编码
    public double useCount;//使用数量
    public String goodsName;
    public String goodsModel;//配件型号
    public int verificationType;//1人柜 2柜式 0无需核销
    public String unit;//项目单位
    public String useTime;//使用时间

    public PartsItem() {
    }

    /**
     * A null json leaves all fields at their defaults. Missing string keys become empty strings,
     * and missing price or verificationType become 0.
     */
    public PartsItem(JSONObject json) {
        if (json != null) {
            ugRelId = json.optString("ugRelId");
            price = json.optLong("price");
            sgRelId = json.optString("sgRelId");
            goodsBrand = json.optString("goodsBrand");
            goodsCode = json.optString("goodsCode");
            // There is no fallback or has check here, so a missing or non-numeric useCount becomes
            // NaN, not 0.
            useCount = json.optDouble("useCount");
            goodsName = json.optString("goodsName");
            goodsModel = json.optString("goodsModel");
            verificationType = json.optInt("verificationType");
            unit = json.optString("unit");
            useTime = json.optString("useTime");
        }
    }
}
