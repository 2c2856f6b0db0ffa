/*
 * Paged server response listing stock-check plans, built like the other warehouse responses. The
 * getters return code and message, getResultData returns the object itself, and resultList holds
 * the PlanInfo rows.
 */
package com.jallatro.order.module.warehouse.model;

import com.framework.lib.net.model.IResponseInterface;

import java.io.Serializable;
import java.util.List;

/**
 * 盘点计划信息
 */

public class MaterialCheckPlanInfo implements Serializable, IResponseInterface<MaterialCheckPlanInfo> {
    public String code;
    public String message;
    public int pageNo;
    public int pageLength;
    public int totalPage;
    public List<PlanInfo> resultList;

    @Override
    public String getStringResultCode() {
        return code;
    }

    @Override
    public String getResultDesc() {
        return message;
    }

    @Override
    public MaterialCheckPlanInfo getResultData() {
        return this;
    }

    /**
     * Each plan keeps its ids, times and status as strings. status and statusName sit side by side
     * as the code and its display text, and beginTime and endTime need parsing before any date
     * handling.
     */
    public static class PlanInfo implements Serializable {
        public String organId;
        public String storeId;
        public String storeName;
        public String planId;          //盘点计划id
        public String planName;        //计划名称
        public String planNo;
        public String planType;        //计划类型编码
        public String planTypeName;        //计划类型名称
        public String beginTime;  //开始时间
        public String endTime;   //结束时间
        public String status;        //盘点状态
        public String statusName;        //盘点状态
    }
}
