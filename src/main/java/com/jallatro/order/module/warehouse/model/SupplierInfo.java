/*
 * Supplier list response. getResultData returns the object itself, and each SupplierBean in
 * resultList holds one supplier's id and name; being Serializable, a SupplierBean can travel in an
 * Intent.
 */
package com.jallatro.order.module.warehouse.model;

import com.framework.lib.net.model.IResponseInterface;

import java.io.Serializable;
import java.util.List;

public class SupplierInfo implements Serializable, IResponseInterface<SupplierInfo> {
    public String code;
    public String message;
    public List<SupplierBean> resultList;

    public static class SupplierBean implements Serializable {
        public String supplierId;
        public String supplierName;
    }

    @Override
    public String getStringResultCode() {
        return code;
    }

    @Override
    public String getResultDesc() {
        return message;
    }

    @Override
    public SupplierInfo getResultData() {
        return this;
    }
}
