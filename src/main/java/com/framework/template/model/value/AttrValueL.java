/*
 * Carries a list of returned parts and turns it into a JSON object whose partsItem array mirrors
 * each item's fields, with numbers written as strings. showContent reports the summed quantity
 * instead of listing the items.
 */
package com.framework.template.model.value;

import android.text.TextUtils;

import com.framework.lib.util.NumberOperUtils;
import com.framework.template.model.other.PartsItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *    描述 ：属性值 - 配件退料属性 L
 *    行为值示例：
 *    {
 *     "partsItem":[
 *       {
 *          "useCount":"1", //数量
 *          "price":"299", //单价
 *          "goodsName":"...", //商品名称
 *          "ugRelId":"...",
 *          "verificationType":"2",
 *          "goodsModel":"...", //商品型号
 *          "goodsCode":"...", //商品编码
 *          "unit":"件", //单位
 *          "goodsBrand":"...", //商品品牌
 *          "sgRelId":"...",
 *          "useTime":"..."
 *       }
 *     ]
 *    }
 */
 public class AttrValueL implements AttrValue,ShowValue{
    public ArrayList<PartsItem> partsItems; //配件信息

    @Override
    public String toJsonStr() {
        try {
            // An unset or empty list serialises to null, not to an empty string; a JSONException
            // also ends in null.
            if(partsItems == null || partsItems.size()<=0){
                return null;
            }
            JSONObject jsonStr = new JSONObject();
            JSONArray partsArr = new JSONArray();

            for(PartsItem item:partsItems){
                JSONObject itemObj = new JSONObject();
                itemObj.put("ugRelId", item.ugRelId);
                // Price is a whole number written with Long.toString, while useCount is a double,
                // so a count of 1 is written as "1.0".
                itemObj.put("price", Long.toString(item.price));
                itemObj.put("sgRelId", item.sgRelId);
                itemObj.put("goodsBrand", item.goodsBrand);
                itemObj.put("useCount", Double.toString(item.useCount));
                itemObj.put("goodsName", item.goodsName);
                itemObj.put("goodsModel", item.goodsModel);
                itemObj.put("verificationType", Integer.toString(item.verificationType));
                // TextUtils.isEmpty covers both a null and an empty unit.
                itemObj.put("unit", TextUtils.isEmpty(item.unit)?"件":item.unit);//单位默认都传件
                itemObj.put("goodsCode", item.goodsCode);
                itemObj.put("useTime", item.useTime);
                partsArr.put(itemObj);
            }
            jsonStr.put("partsItem",partsArr);
            return jsonStr.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String showContent() {
        String showStr = "已选配件";
        if(partsItems==null){
            showStr+= "（0个）";
        }else {
            // Quantities are summed as doubles, so counts 1.5 and 2 give 3.5 before formatting; a
            // null list short-circuits to （0个）, while an empty list reaches the same 0 through the
            // loop.
            double numSum = 0;
            for (PartsItem item:partsItems){
                numSum += item.useCount;
            }
            showStr+= "（"+ NumberOperUtils.formatDoubleNumber(numSum)+"个）";
        }
        return showStr;
    }
}
