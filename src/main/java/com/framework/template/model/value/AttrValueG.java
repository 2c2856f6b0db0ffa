/*
 * Collects the chosen service items and parts for an order, totals their fees in hundredths of a
 * yuan, and produces both the JSON to submit and the text to display. amountTotalPrice must run
 * after the lists change, because toJsonStr and showTotalPrice read totalFee as stored while the
 * two show methods sum their own lists. A part counts toward any total only when its
 * verificationType is 2, and every amount is divided by 100 for display.
 */
package com.framework.template.model.value;

import android.text.TextUtils;

import com.framework.lib.util.NumberOperUtils;
import com.framework.template.model.other.PartsItem;
import com.framework.template.model.other.ServiceItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttrValueG implements AttrValue, ShowValueG {
    public boolean mustContainService;
    /**
     * Stored sum in hundredths of a yuan, set by amountTotalPrice or by the caller; toJsonStr
     * sends it without recalculating.
     */
    public long totalFee;
    public ArrayList<ServiceItem> serviceItems;
    public ArrayList<PartsItem> partsItems;

    /**
     * The new AttrValueL receives this same partsItems list object, not a copy, so edits made
     * through either value show in both.
     */
    public AttrValueL toAttrValueL() {
        AttrValueL attr2 = new AttrValueL();
        attr2.partsItems = this.partsItems;
        return attr2;
    }

    @Override
    public String toJsonStr() {
        JSONObject jobj = new JSONObject();
        try {
            if (serviceItems != null && serviceItems.size() > 0) {
                JSONArray jarr = new JSONArray();
                for (ServiceItem item : serviceItems) {
                    JSONObject jobj2 = new JSONObject();
                    jobj2.put("seqid", item.seqid);
                    jobj2.put("servicePayId", item.servicePayId);
                    jobj2.put("parentId", item.parentId);
                    jobj2.put("serviceName", item.serviceName);
                    // Numeric prices are sent as strings, e.g. a price of 1500 becomes "1500".
                    jobj2.put("price", Long.toString(item.price));
                    jarr.put(jobj2);
                }
                jobj.put("serviceItem", jarr);
            } else {
                // 强制服务项目
                if (mustContainService) {
                    // With no services and mustContainService set, the whole value is treated as
                    // unfilled, so parts and totalFee are not sent either.
                    return "";
                }
            }
            if (partsItems != null && partsItems.size() > 0) {
                JSONArray jarr = new JSONArray();
                for (PartsItem item : partsItems) {
                    JSONObject jobj2 = new JSONObject();
                    jobj2.put("ugRelId", item.ugRelId);
                    jobj2.put("price", Long.toString(item.price));
                    jobj2.put("sgRelId", item.sgRelId);
                    jobj2.put("goodsBrand", item.goodsBrand);
                    jobj2.put("useCount", Double.toString(item.useCount));
                    jobj2.put("goodsName", item.goodsName);
                    jobj2.put("goodsModel", item.goodsModel);
                    jobj2.put("verificationType", Integer.toString(item.verificationType));
                    // A blank unit is sent as 件, so every part carries a unit.
                    jobj2.put("unit", TextUtils.isEmpty(item.unit) ? "件" : item.unit);
                    jobj2.put("goodsCode", item.goodsCode);
                    jobj2.put("useTime", item.useTime);
                    jarr.put(jobj2);
                }
                jobj.put("partsItem", jarr);
            }
            jobj.put("totalFee", Long.toString(this.totalFee));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    @Override
    public String showContent() {
        String str = "";
        if (this.serviceItems != null && this.serviceItems.size() > 0) {
            long totalPrice = 0;
            StringBuilder str_builder = new StringBuilder();
            for (int i = 0; i < serviceItems.size(); i++) {
                ServiceItem item = serviceItems.get(i);
                totalPrice += item.price;
                str_builder.append(item.serviceName);
                // The separator goes only between items, so two services read as name1，name2 with
                // no trailing comma.
                if (i != serviceItems.size() - 1) {
                    str_builder.append("，");
                }
            }
            // This total is summed from the service prices, not taken from totalFee; e.g. prices
            // 1500 and 2500 give 4000, formatted from 40.0 before 元 is appended.
            str_builder.append("\r\n共计：").append(NumberOperUtils.formatDoubleNumber(totalPrice / 100d)).append("元"); //自定义金额字符串
            str = str_builder.toString();
        }
        return str;
    }
    @Override
    public String showMaterielContent() {
        String str = "";
        if (this.partsItems != null && this.partsItems.size() > 0) {
            long totalPrice = 0;
            StringBuilder str_builder = new StringBuilder();
            for (int i = 0; i < partsItems.size(); i++) {
                PartsItem item = partsItems.get(i);
                if (item.verificationType == 2) { //判断是否收费
                    // Only charged parts add to the total, while every part is still listed; e.g.
                    // price 250 with useCount 2 adds 500, which is displayed from 5.0.
                    totalPrice += item.price * item.useCount; //物料费用
                }
                str_builder.append(item.goodsName).append(" x").append(item.useCount); //物料名，数量
                if (i != partsItems.size() - 1) {
                    str_builder.append("，");
                }
            }
            str_builder.append("\r\n共计：").append(NumberOperUtils.formatDoubleNumber(totalPrice / 100d)).append("元"); //自定义金额字符串
            str = str_builder.toString();
        }
        return str;
    }
    @Override
    public String showTotalPrice() {
        // Uses the stored totalFee, which covers services and charged parts, so it matches the two
        // displayed sums only after amountTotalPrice has run.
        return NumberOperUtils.formatDoubleNumber(totalFee / 100d) + "元"; //自定义金额字符串
    }

    /**
     * Recomputes totalFee from zero as every service price plus price times useCount for each part
     * whose verificationType is 2; e.g. a 3000 service and one charged part priced 500 with
     * useCount 2 give 4000.
     */
    public void amountTotalPrice() {
        totalFee = 0; //重新汇总费用
        //费用汇总
        if (serviceItems != null && serviceItems.size() > 0) {
            //获取服务项目总费用
            for (ServiceItem item : serviceItems) {
                totalFee += item.price;
            }
        }
        if (partsItems != null && partsItems.size() > 0) {
            for (PartsItem item : partsItems) {
                if (item.verificationType == 2) { //判断是否收费
                    totalFee += item.price * item.useCount; //物料费用
                }
            }
        }
    }
}
