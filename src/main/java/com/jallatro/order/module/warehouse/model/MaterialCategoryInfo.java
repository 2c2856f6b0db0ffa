/*
 * Server response for goods categories. getStringResultCode and getResultDesc return the raw code
 * and message, and getResultData returns the object itself, so callers cast the response data to
 * this type and read goodsTypeList. Each GoodsTypeListBean is Serializable, which lets one be
 * passed back through an Intent extra.
 */
package com.jallatro.order.module.warehouse.model;

import com.framework.lib.net.model.IResponseInterface;

import java.io.Serializable;
import java.util.List;

/**
 * 类目
 */
public class MaterialCategoryInfo implements Serializable, IResponseInterface<MaterialCategoryInfo> {

    public String code;
    public String message;
    public List<GoodsTypeListBean> goodsTypeList;

    @Override
    public String getStringResultCode() {
        return code;
    }

    @Override
    public String getResultDesc() {
        return message;
    }

    @Override
    public MaterialCategoryInfo getResultData() {
        return this;
    }

    public static class GoodsTypeListBean implements Serializable {

        public int goodsTypeId;
        public int upGoodsTypeId;
        public String goodsTypeCode;
        public String goodsTypeName;
        public int goodsTypeLevel;
        public int organId;
        public long crtTime;
        public String upGoodsTypeName;
        public String children;
        public boolean isSelect;
    }
}
