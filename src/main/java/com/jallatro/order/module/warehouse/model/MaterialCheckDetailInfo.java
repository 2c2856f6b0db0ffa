/*
 * Paged server response listing goods to add to a stock check. code and message feed the result
 * getters, getResultData returns this same object, and pageNo, pageLength and totalPage arrive
 * alongside resultList for paging.
 */
package com.jallatro.order.module.warehouse.model;

import com.framework.lib.net.model.IResponseInterface;

import java.io.Serializable;
import java.util.List;

/**
 * 盘点需要添加耐煞列表
 */

public class MaterialCheckDetailInfo implements Serializable, IResponseInterface<MaterialCheckDetailInfo> {

    public String code;
    public String message;
    /**
     * These paging ints stay 0 unless the response sets them.
     */
    public int pageNo;
    public int pageLength;
    public int totalPage;
    public List<CheckMaterialInfo> resultList;

    @Override
    public String getStringResultCode() {
        return code;
    }

    @Override
    public String getResultDesc() {
        return message;
    }

    @Override
    public MaterialCheckDetailInfo getResultData() {
        return this;
    }

    /**
     * One goods row. Every field, prices and counts included, is held as a String, so any
     * arithmetic needs parsing first, and isFloat is text rather than a boolean.
     */
    public static class CheckMaterialInfo implements Serializable{
        public String organId;
        public String organName;
        public String storeId;
        public String storeName;
        public String goodsInstId;
        public String goodsInstName;
        public String goodsInstBrand;
        public String goodsInstModel;
        public String goodsTypeNames;
        public String goodsCode;  //物品编号
        public String isFloat;   //是否价格浮动(Y/N)
        public String price;     //采购价格
        public String sellPrice; //销售价格
        public String supplierId;
        public String supplierName;
        public String planId;
        public String unit;    //单位
        public String realCount; //账面数量
        public String diffCount; //预估数量
        public String storeCount;
        public String planDetailId;
        public String sgRelId;
        public String unitName;  //单位名称
    }
}
