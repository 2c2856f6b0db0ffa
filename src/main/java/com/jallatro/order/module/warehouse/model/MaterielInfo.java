/*
 * Goods record whose string getters format its numbers for display through DecimalUtil: the price
 * as money, and the use, chosen and store counts as quantities.
 */
package com.jallatro.order.module.warehouse.model;

import com.jallatro.order.module.utils.DecimalUtil;

import java.io.Serializable;

/**
 * 耐煞信息
 */

public class MaterielInfo implements Serializable{
    public String goodsName;         //耐煞名称
    public String goodsBrand;
    public String goodsModel;        //型号
    public String goodsCode;
    public String unit;            //单位
    public int storeId;
    public long price;
    public double priceForShow;
    /**
     * goodsCategory starts as an empty string rather than null.
     */
    public String goodsCategory = "";   //类目
    public double chooseNums;        //选择的数量
    public String storeName;         //仓库名称
    public int itemId;
    public int sgRelId;
    public double storeCount;        //仓库中物品数量
    public int ugRelId;
    public double useCount;          //使用数量
    public String useTime;           //使用时间
    public int verificationType;     //核销类型
    public boolean isFloat = false;


    /**
     * Formats priceForShow, not the long price field, so the shown price comes only from
     * priceForShow.
     */
    public String getPriceStr() {
        return DecimalUtil.formatMoney(priceForShow);
    }

    public String getUseCountStr() {
        return DecimalUtil.formatCount(useCount);
    }

    public String getChoosedCountStr() {
        return DecimalUtil.formatCount(chooseNums);
    }

    public String getStoreCountStr() {
        return DecimalUtil.formatCount(storeCount);
    }

}
