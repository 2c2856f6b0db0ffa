/*
 * Serializable store record with id, name and type strings, plus a checked flag.
 */
package com.jallatro.order.module.warehouse.model;

import java.io.Serializable;

public class StoreInfo implements Serializable {
    public String storeId;
    public String storeName;
    public String storeType;
    public boolean isCheck;
}
