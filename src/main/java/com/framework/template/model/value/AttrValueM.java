/*
 * Models the fee section of an order: a paid-service flag, service rows, parts rows and an
 * estimated total. toJsonStr routes each row by its dataType into either a structured array or the
 * shared other array. The show methods and amountTotalPrice compute sums from useCount times
 * price, skipping parts whose verificationType is 1. The flag gates the lists, so unless
 * isPaidService is 1 they are neither serialised nor summed. Parcel support lets the whole value
 * move between Android components, and reset and isEmpty manage its lifecycle.
 */
package com.framework.template.model.value;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.framework.lib.util.NumberOperUtils;
import com.framework.template.model.other.MaterielItemV2;
import com.framework.template.model.other.ServiceItemV2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *    描述 ：属性值 - 其他费用 M or 产品服务M
 *    行为值示例：
 *    {
 *     "serviceItem":[
 *       {
 *            "servicePaidId": "...", // 商品服务id
 *            "serviceName": "...", // 计费项
 *            "price": "2000", // 单价
 *            "useCount":"1", //数量
 *            "model":"...", //商品型号
 *            "unit":"件",  //单位
 *       }
 *     ],
 *    "partsItem":[
 *       {
 *          "useCount":"1", //数量
 *          "price":"299", //单价
 *          "goodsName":"...", //商品名称
 *          "ugRelId":"...",
 *          "verificationType":"2",
 *          "sgRelId":"...",
 *       }
 *     ],
 *    "other":[
 *       {
 *          "type":"1",//服务类型
 *          "msg":"...",//服务名称
 *          "price":"200"//服务费用
 *       }
 *     ],
 *   "totalFee": "288", // 费用总价
 *   "isPaidService": "1", // 是否有收费服务 1有 0无
 *   }
 */
 public class AttrValueM implements AttrValue,ShowValueG, Parcelable {
    /**
     * Only the value 1 enables serialising and summing the service and parts lists.
     */
    public int isPaidService; //1有，0无
    public ArrayList<ServiceItemV2> serviceItemV2s; // 服务项目
    public ArrayList<MaterielItemV2> partsItemV2s; //配件信息
    /**
     * Recomputed from the lists by amountTotalPrice; showTotalPrice divides it by 100 for display,
     * so call amountTotalPrice after changing the lists.
     */
    public double totalFee; //收费总计（预估）

    @Override
    public String toJsonStr() {
        JSONObject jsonStr = new JSONObject();
        try {
            JSONArray otherArr = new JSONArray();
            JSONArray serviceArr = new JSONArray();
            JSONArray partsArr = new JSONArray();


            // When fees are off, the three arrays are still emitted but stay empty.
            if(1 == isPaidService){/*有需要收费*/

                if(serviceItemV2s!=null && serviceItemV2s.size()>0){
                    for (ServiceItemV2 item:serviceItemV2s){
                        JSONObject itemObj = new JSONObject();
                        // dataType 0 marks a regular service row with full fields; any other value
                        // becomes an other entry of type "1" that carries only the name and price.
                        if(item.dataType == 0){
                            itemObj.put("servicePaidId", item.servicePaidId);
                            itemObj.put("serviceName", item.serviceName);
                            itemObj.put("price", Long.toString(item.price));
                            itemObj.put("useCount", Float.toString(item.useCount));
                            itemObj.put("model", item.model);
                            itemObj.put("unit", item.unit);
                            itemObj.put("acctItemTypeId", item.acctItemTypeId);
                            itemObj.put("feeItemTypeId", item.feeItemTypeId);
                            itemObj.put("serviceNameDetail", item.serviceNameDetail);
                            serviceArr.put(itemObj);

                        }else {
                            itemObj.put("type", "1");
                            itemObj.put("msg", item.serviceName);
                            itemObj.put("price", Long.toString(item.price));
                            otherArr.put(itemObj);
                        }
                    }
                }


                if(partsItemV2s!=null && partsItemV2s.size()>0){
                    for (MaterielItemV2 item:partsItemV2s){
                        JSONObject itemObj = new JSONObject();
                        // Parts follow the same split: dataType 0 rows go to partsItem, and the
                        // rest become other entries of type "2".
                        if(item.dataType == 0){

                            itemObj.put("ugRelId", item.ugRelId);
                            itemObj.put("sgRelId", item.sgRelId);
                            itemObj.put("goodsName", item.goodsName);
                            itemObj.put("goodsBrand", item.goodsBrand);
                            itemObj.put("goodsModel", item.goodsModel);
                            itemObj.put("useCount", Float.toString(item.useCount));
                            itemObj.put("price", Long.toString(item.price));
                            itemObj.put("unit", TextUtils.isEmpty(item.unit)?"件":item.unit);//单位默认都传件
                            // Only parts whose type is 2 keep their own verificationType; every
                            // other part is sent with "2".
                            if(2 == item.type){
                                itemObj.put("verificationType", Integer.toString(item.verificationType));
                            }else {
                                itemObj.put("verificationType", "2");
                            }
                            itemObj.put("acctItemTypeId", item.acctItemTypeId);
                            itemObj.put("feeItemTypeId", item.feeItemTypeId);
                            itemObj.put("type", Integer.toString(item.type));
                            itemObj.put("goodsNameDetail", item.goodsNameDetail);
                            partsArr.put(itemObj);
                        }else {
                            itemObj.put("type", "2");
                            itemObj.put("msg", item.goodsName);
                            itemObj.put("price", Long.toString(item.price));
                            otherArr.put(itemObj);
                        }
                    }

                }
            }
            // The arrays and the flag are written whether or not anything is paid, so consumers
            // can rely on these keys being present.
            jsonStr.put("serviceItem",serviceArr);
            jsonStr.put("partsItem",partsArr);
            jsonStr.put("other",otherArr);
            // totalFee is blank only when the flag is exactly 0; otherwise it is formatted as
            // stored, without the division by 100 used in showTotalPrice.
            jsonStr.put("totalFee",(0 == isPaidService)?"":NumberOperUtils.formatDoubleNumber(totalFee));
            jsonStr.put("isPaidService", Long.toString(isPaidService));
            return jsonStr.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String showContent() {
        String showStr = "";
        if(isPaidService == 1){
            double numSum = 0;
            if(serviceItemV2s!=null && serviceItemV2s.size() > 0){

                for (int i=0;i<serviceItemV2s.size();i++){
                    ServiceItemV2 item = serviceItemV2s.get(i);
                    // Sums useCount × price over all service rows regardless of dataType, then
                    // divides by 100: one row with count 2 at price 150 gives 300, formatted from
                    // 3.0 with 元 appended; an empty list leaves the text blank.
                    numSum += NumberOperUtils.mul(item.useCount,item.price);
                }

                showStr = NumberOperUtils.formatDoubleNumber(numSum/100)+"元";
            }
        }
        return showStr;
    }

    @Override
    public String showMaterielContent() {
        String showStr = "";
        if(isPaidService == 1){
            double numSum = 0;
            if(partsItemV2s!=null && partsItemV2s.size()>0){
                for (int i=0;i<partsItemV2s.size();i++){
                    MaterielItemV2 item = partsItemV2s.get(i);
                    //verificationType=1的配件不计入总价
                    if(item.verificationType != 1){
                        // Same arithmetic as showContent but over parts, excluding
                        // verificationType 1, e.g. rows 1×500 (verificationType 1) and 2×100 give
                        // 200, displayed from 2.0.
                        numSum += NumberOperUtils.mul(item.useCount,item.price);
                    }
                }
                showStr = NumberOperUtils.formatDoubleNumber(numSum/100)+"元";
            }
        }
        return showStr;
    }

    @Override
    public String showTotalPrice() {
        // Shows totalFee divided by 100, so a stored 1250 reads as 12.5 after formatting; blank
        // unless the flag is 1.
        return (1== isPaidService)?NumberOperUtils.formatDoubleNumber(totalFee/100)+"元":"";
    }

    /*计算总价*/
    public void amountTotalPrice(){
        // Starts from zero so repeated calls don't accumulate; services and the parts without
        // verificationType 1 are added whatever their dataType, and with the flag off the total
        // stays 0.
        totalFee = 0;
        if(1== isPaidService){
            if(serviceItemV2s!=null && serviceItemV2s.size()>0){
                for (ServiceItemV2 item:serviceItemV2s){
                    totalFee += NumberOperUtils.mul(item.useCount,item.price);
                }
            }
            if(partsItemV2s!=null && partsItemV2s.size()>0){
                for (MaterielItemV2 item:partsItemV2s){
                    //verificationType=1的配件不计入总价
                    if(item.verificationType != 1){
                        totalFee += NumberOperUtils.mul(item.useCount,item.price);
                    }
                }
            }
        }
    }

    /*数据是否是空的*/
    public boolean isEmpty(){
        // Only the two lists are checked; the flag and totalFee do not affect the result.
        return ((serviceItemV2s==null || serviceItemV2s.size()<=0) && (partsItemV2s==null || partsItemV2s.size()<=0));
    }

    /*
     * 清空属性数据
     */
    public void reset(){
        isPaidService = 0;
        if(serviceItemV2s!=null){
            // clear() empties the list object itself, so any other holder of that same list sees
            // it emptied before the field is nulled.
            serviceItemV2s.clear();
            serviceItemV2s = null;
        }
        if(partsItemV2s!=null){
            partsItemV2s.clear();
            partsItemV2s = null;
        }
        totalFee = 0;
    }

    public AttrValueM() {}





    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other corrupts unparcelling.
     */
    protected AttrValueM(Parcel in) {
        isPaidService = in.readInt();
        serviceItemV2s = in.createTypedArrayList(ServiceItemV2.CREATOR);
        partsItemV2s = in.createTypedArrayList(MaterielItemV2.CREATOR);
        totalFee = in.readDouble();
    }

    public static final Creator<AttrValueM> CREATOR = new Creator<AttrValueM>() {
        @Override
        public AttrValueM createFromParcel(Parcel in) {
            return new AttrValueM(in);
        }

        @Override
        public AttrValueM[] newArray(int size) {
            return new AttrValueM[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null lists are written as Parcel's null marker and come back as null from
        // createTypedArrayList.
        dest.writeInt(isPaidService);
        dest.writeTypedList(serviceItemV2s);
        dest.writeTypedList(partsItemV2s);
        dest.writeDouble(totalFee);
    }
}
